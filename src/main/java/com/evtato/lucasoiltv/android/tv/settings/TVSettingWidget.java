/*
 * Builds the TV settings screen: a vertical list of entry labels, and beside it a content holder
 * that shows a view for the selected entry. init(ArrayList) fills the list through
 * SettingsItemAdapter, which puts the optional account and subscriptions rows before the category
 * rows. Its selection listener maps each row to a content widget, and replaceWidget fades that
 * widget into the holder. The selectedContent field is shared between replaceWidget and
 * focusSearch, which uses it to decide whether RIGHT may leave the list. A key counter in
 * dispatchKeyEvent reveals the device and version details after five media play presses.
 */
package com.evtato.lucasoiltv.android.tv.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;

import java.util.ArrayList;

/**
 * Displays a list of settings entries and, next to it, the content
 * of the currently selected entry.
 */
public class TVSettingWidget extends FrameLayout {

    /**
     * Fade-in time, in milliseconds, for each new content widget.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * List of entry labels; it takes focus whenever this widget gains focus, and it is the target
     * of LEFT focus moves.
     */
    private VerticalGridView settingItems;

    /**
     * Created in init on the constructing thread; replaceWidget posts its view swaps through it.
     */
    private Handler handler;

    /**
     * Content view currently in the holder, or null before the first selection; replaceWidget
     * removes it before adding the next one.
     */
    private View selectedContent;

    /**
     * Counts consecutive play key presses; once it reaches 5 it never changes again, so the
     * details are shown only once per widget instance.
     */
    private int bulildDetailsKeyEventCounter = 0;



    public TVSettingWidget(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TVSettingWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVSettingWidget(@NonNull Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){

        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById calls here can find them.
        LayoutInflater.from(context).inflate(R.layout.tv_settings_widget, this, true);
        handler = new Handler();
        settingItems = (VerticalGridView) findViewById(R.id.settings_items_listview);
        // Forwards focus from the container to the list, so moving focus onto this widget lands on
        // an entry.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    settingItems.requestFocus();
                }
            }
        });
    }

    /**
     * The same list must go to the adapter and to the listener, because the listener uses its size
     * to map list positions back to category indexes.
     */
    public void init(final ArrayList<Category> categoryList){
        SettingsItemAdapter appItemsAdapters = new SettingsItemAdapter(getContext(), categoryList);

        settingItems.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {

                // The rows before the categories are the optional account and subscriptions rows,
                // so their count is itemCount minus the category count. Example: both extra rows
                // present and 3 categories give itemCount 5; position 2 gives index 2 - (5 - 3) =
                // 0, the first category, while position 0 gives -2.
                int index = position - (settingItems.getAdapter().getItemCount() - categoryList.size());
                // Rows are told apart by their shown text, not their position; the subscriptions
                // label is compared in upper case because the adapter adds it upper-cased.
                if(((TextView)(view)).getText().equals(getResources()
                        .getString(R.string.account_management_label))){
                    TVSettingsButtonCollectionWidget buttonWidget = new TVSettingsButtonCollectionWidget(getContext());
                    replaceWidget(buttonWidget);
                }else if(((TextView)(view)).getText()
                        .equals(getResources().getString(R.string.subscriptions).toUpperCase())){
                    TVSettingsSubscriptionsWidget widget = new TVSettingsSubscriptionsWidget(getContext());
                    replaceWidget(widget);
                }else {
                    // Any other row gets a text widget; a negative index leaves that widget
                    // without text.
                    TVSettingsTextAccountWidget newWidget = new TVSettingsTextAccountWidget(getContext());
                    if (index > -1) {
                        newWidget.setText(categoryList.get(index).getCategoryData());
                        replaceWidget(newWidget);
                    } else {
                        replaceWidget(newWidget);
                    }
                }
            }
        });
        settingItems.setAdapter(appItemsAdapters);
    }

    private void replaceWidget(final View newWidget){
        // The swap is posted rather than done at once, so it runs on the handler's thread after
        // the current selection callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup vg = (ViewGroup) findViewById(R.id.tv_setting_content_holder);
                View old = selectedContent;
                if(old != null){
                    vg.removeView(old);
                }
                // Starts fully transparent so the animation below fades it in over
                // ANIMATION_DURATION.
                newWidget.setAlpha(0.0f);
                vg.addView(newWidget);

                newWidget.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).start();

                selectedContent = newWidget;
            }
        });
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // LEFT always returns to the list. RIGHT also returns to the list while there is no
        // content or the content is not focusable, which keeps focus inside this widget. Otherwise
        // the default search runs.
        if((direction == FOCUS_RIGHT && (selectedContent == null || !selectedContent.isFocusable()))
                || direction == FOCUS_LEFT){
            return settingItems;
        }
        return super.focusSearch(focused, direction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are counted, and only until five presses have been seen.
        if( bulildDetailsKeyEventCounter < 5 && event != null && event.getAction() == KeyEvent.ACTION_DOWN ){
            if(( event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY )||
                    ( event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                bulildDetailsKeyEventCounter++;
                if( bulildDetailsKeyEventCounter >= 5 ){
                    displayBuildDetails();
                }
            }else{
                // Any other key resets the count, so the five presses must be consecutive.
                bulildDetailsKeyEventCounter = 0;
            }
        }
        // Events are always passed on, so the play keys keep their normal effect.
        return super.dispatchKeyEvent(event);
    }

    private void displayBuildDetails(){
        // Each view is checked for null, so a layout without it simply skips that detail.
        TextView  tv = (TextView) findViewById( R.id.tv_device_id_hint );

        if( tv != null ){
            tv.setText("device ID: " + AppConsts.getDeviceId());
            tv.animate().alpha(1.0f);
        }

        tv = (TextView) findViewById( R.id.version );
        if( tv != null ){

            try {
                String vName = getContext().getPackageManager().
                        getPackageInfo( getContext().getPackageName(), 0).versionName;
                int vNum = getContext().getPackageManager().
                        getPackageInfo( getContext().getPackageName(), 0).versionCode;

                // For example, versionName "1.2" and versionCode 34 give "v1.2 build 34".
                tv.setText(String.format( "v%s build %d", vName, vNum));
                tv.animate().alpha(1.0f);

            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the version view keeps its previous text and alpha.
                Log.e(TVSettingWidget.class.getSimpleName(), "Failed ot get package information");
            }

        }
    }

    /**
     * Builds the label list once, in its constructor. It adds the account label when account login
     * is enabled, then the upper-cased subscriptions label when in-app purchases are enabled and
     * at least one SKU is returned, then every category label upper-cased, in list order. The
     * position mapping in init depends on this order.
     */
    public class SettingsItemAdapter extends RecyclerView.Adapter<SettingsItemAdapter.ViewHolder> {

        private ArrayList<String> categoryLabels = new ArrayList<>();
        private ArrayList<Category> categories;

        public SettingsItemAdapter(Context context, ArrayList<Category> sysSubCategories) {
            this.categories = sysSubCategories;

            //create a button for accounts
            if(AppConsts.isShowAcctLogin()){
                categoryLabels.add(context.getResources().getString(R.string.account_management_label));
            }

            //create a button for subscriptions
            if(AppConsts.isShowInApp()){
                // Uses the same SKU flags as TVSettingsSubscriptionsWidget's list, so this entry
                // appears only when that list would have items.
                if(!Channel.getInstance().getApplicationSkus(false,true,false).isEmpty()) {
                    categoryLabels.add(context.getResources().getString(R.string.subscriptions).toUpperCase());
                }
            }

            for (Category name : categories) {
                categoryLabels.add(name.getLabel().toUpperCase());
            }

        }

        @Override
        public SettingsItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tv_setting_list_items, parent, false);
            return new SettingsItemAdapter.ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return categoryLabels.size();
        }

        @Override
        public void onBindViewHolder(SettingsItemAdapter.ViewHolder holder, int position) {
            holder.update(categoryLabels.get(position));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Looked up once per holder, so rebinding only changes the text.
             */
            private TextView itemLabel;

            public ViewHolder(View itemView) {
                super(itemView);
                itemLabel = (TextView) itemView.findViewById(R.id.settings_item_title);

            }

            public void update(String text){
                itemLabel.setText(text);
            }
        }
    }
}
