/*
 * Builds and shows a modal dialog for choosing a closed-caption language and, when more than one
 * exists, an audio track. The constructor inflates a tabbed layout and fills one single-choice
 * list per tab from the subtitle and audio controllers, keeping each list's tracks in an array
 * whose order matches the rows. Row clicks are handled by two inner listeners that push the choice
 * straight to the controllers, so the OK button only dismisses. Callers construct the dialog, call
 * show(), and call onDestroy() when finished.
 */
package com.evtato.lucasoiltv.android.common;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.cisco.infinitevideo.commonlib.players.LanguageTrack;
import com.cisco.infinitevideo.commonlib.players.audio.AudioController;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.MobileClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.SubtitleController;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.widgets.dialog.MobileDialog;

import java.util.ArrayList;
import java.util.List;

/*
 *  Dialog box used for captions and audio display selection.
 */
public class TrackSelectionDialog {

    private final SubtitleController subtitleController;
    private final AudioController audioController;
    /**
     * Caption tracks in row order minus one, because row 0 is the "none" entry; filled by
     * setupCaptions.
     */
    private LanguageTrack[] closedCaptionTracks;
    /**
     * Audio tracks in exact row order; only filled when the audio tab is built, which needs more
     * than one track.
     */
    private LanguageTrack[] audioTracks;
    /**
     * Caption settings loaded in setupCaptions and then edited and pushed to the subtitle
     * controller on each caption click.
     */
    private MobileClosedCaptionSettings closedCaptionSettings;
    private MobileDialog helper;
    private final AlertDialog dialog;


    public TrackSelectionDialog(final Context context, SubtitleController subtitleController,
                                AudioController audioController,
                                final DialogInterface.OnDismissListener onDismissListener) {

        helper = new MobileDialog(context);

        this.subtitleController = subtitleController;
        this.audioController = audioController;

        final AlertDialog.Builder builder = helper.createDialogBuilder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View content = inflater.inflate(R.layout.mobile_track_selector, null);
        builder.setView(content);

        TabHost  trackTabHost = (TabHost) content.findViewById(R.id.TrackSelector);
        // setup() must run before addTab, because this TabHost is not hosted by a TabActivity.
        trackTabHost.setup();
        TabHost.TabSpec spec = trackTabHost.newTabSpec("Captions");
        spec.setIndicator(context.getString(R.string.track_selection_dialog_caption_title));
        spec.setContent(R.id.caption_list_view);
        trackTabHost.addTab(spec);

        ListView captionListView = (ListView)content.findViewById(R.id.caption_list_view);
        setupCaptions(context, captionListView);

        // The audio tab is added only for two or more tracks; with zero or one, its list is hidden
        // and audioTracks stays unset.
        if(audioController.getAudioTracks().size() > 1){
            spec = trackTabHost.newTabSpec("Audio");
            spec.setIndicator(context.getString(R.string.track_selection_dialog_audio_title));
            spec.setContent(R.id.audio_list_view);
            trackTabHost.addTab(spec);

            final ListView audioListView = (ListView) content.findViewById(R.id.audio_list_view);
            setupAudio(context, audioListView);

        } else {
            // if there is only one track we don't need to present a list to choose from
            content.findViewById(R.id.audio_list_view).setVisibility(View.GONE);
        }

        builder.setTitle("");
        // Choices take effect as soon as a row is clicked, so OK only needs to dismiss, which also
        // fires the caller's dismiss listener.
        builder.setPositiveButton(context.getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        // create dialog
        dialog = helper.createDialog(builder);
        dialog.setOnDismissListener(onDismissListener);

        // The layout is set after the dialog exists because the window comes from the created
        // dialog; the width is capped while the height wraps the content.
        dialog.getWindow().setLayout(UIUtils.getMaxDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Set up the closed captioning tab. Options will be generated from the languages the
    // subtitle controller supports and are mapped to a list of radio button controls.
    private void setupCaptions(Context context, ListView listView )
    {

        List<LanguageTrack> supportedLanguages = subtitleController.getLanguages();
        if (supportedLanguages == null) {
            supportedLanguages = new ArrayList<>();
        }

        // One extra slot because row 0 is the "none" choice and language i goes in row i + 1.
        String[] displayLanguages = new String[supportedLanguages.size() + 1];
        displayLanguages[0] = context.getString(R.string.none_captions);
        closedCaptionTracks = supportedLanguages.toArray(new LanguageTrack[supportedLanguages.size()]);

        int trackIndex = 1;
        for (LanguageTrack track : supportedLanguages) {
            StringBuilder sbuild = new StringBuilder(track.toString());
            // Upper-cases only the first character of the track's text, so a track reading
            // "english" is shown as "English [CC]".
            sbuild.replace(0, 1, track.toString().substring(0,1).toUpperCase());
            sbuild.append(" [CC]");
            displayLanguages[trackIndex++] = sbuild.toString();
        }

        // Row choice: captions disabled gives 0; a saved track that is among the languages gives
        // its index + 1; a saved track that is missing gives 1 (the first language); no saved
        // track or no languages gives 0.
        int selectedTrackIndex = 0;
        closedCaptionSettings = new MobileClosedCaptionSettings();
        closedCaptionSettings.init(context);
        if(closedCaptionSettings.getStatus() == ClosedCaptionSettings.STATUS.DISABLED)
        {
            selectedTrackIndex = 0;
        } else if (closedCaptionSettings.getCaptionTrack() != null && !supportedLanguages.isEmpty()){
            if(supportedLanguages.contains(closedCaptionSettings.getCaptionTrack()))
            {
                selectedTrackIndex = supportedLanguages.indexOf(closedCaptionSettings.getCaptionTrack()) + 1;
            } else {
                selectedTrackIndex = 1;
            }

        }

        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, displayLanguages));
        listView.setSelection(selectedTrackIndex);
        listView.setItemChecked(selectedTrackIndex, true);
        listView.setOnItemClickListener(new ClosedCaptionListMonitor());

    }

    // This represents the closed captioning list monitor, that will listen for list changes. It then
    // notifies the player that the item has changed.
    private class ClosedCaptionListMonitor implements android.widget.AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (position == 0) {
                // Keeps the current caption track while disabling, so the stored language is still
                // there if captions are turned back on.
                closedCaptionSettings.setStatus(ClosedCaptionSettings.STATUS.DISABLED, closedCaptionSettings.getCaptionTrack());
                subtitleController.enableCC(false);

                // push changes to the settings of CC
                subtitleController.setCloseCaptionSettings(closedCaptionSettings, App.getsCurrentActivity());
            } else {
                // Row 0 is "none", so row p maps to closedCaptionTracks[p - 1]; for example, row 2
                // picks the second language.
                final LanguageTrack language = closedCaptionTracks[position - 1];
                closedCaptionSettings.setStatus(ClosedCaptionSettings.STATUS.ENABLED, language);
                subtitleController.enableCC(true);

                // push changes to the settings of CC
                subtitleController.setCloseCaptionSettings(closedCaptionSettings, App.getsCurrentActivity());
            }
        }

    }

    private void setupAudio(Context context, ListView listView )
    {
        List<LanguageTrack> audioTrackList = audioController.getAudioTracks();
        if (audioTrackList == null) {
            audioTrackList = new ArrayList<>();
        }

        String[] displayAudioLanguages = new String[audioTrackList.size()];

        int trackIndex = 0;
        for (LanguageTrack track : audioTrackList) {

            StringBuilder sbuild = new StringBuilder();
            // Each row reads the audio title string, a 1-based number, and the track in brackets,
            // so the first track becomes "<title> 1 [<track>]".
            sbuild.append(context.getString(R.string.track_selection_dialog_audio_title)).append(" ").append(trackIndex+1).append(" [");
            sbuild.append(track.toString()).append("]");

            displayAudioLanguages[trackIndex++] = sbuild.toString();
        }

        // Defaults to row 0 when there is no active track or the active track is not in the list.
        int selectedTrackIndex = 0;
        LanguageTrack activeAudioTrack = audioController.getActiveLanguageTrack();
        if(activeAudioTrack != null)
        {
            if(audioTrackList.contains(activeAudioTrack))
            {
                selectedTrackIndex = audioTrackList.indexOf(activeAudioTrack);
            }

        }

        audioTracks = audioTrackList.toArray(new LanguageTrack[audioTrackList.size()]);

        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, displayAudioLanguages));
        listView.setSelection(selectedTrackIndex);
        listView.setItemChecked(selectedTrackIndex, true);
        listView.setOnItemClickListener(new AudioTrackListMonitor());
    }

    // This represents the audio track list monitor, that will listen for list changes. It then
    // notifies the player that the item has changed.
    private class AudioTrackListMonitor implements android.widget.AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
        {
            // Audio rows have no "none" entry, so the position indexes audioTracks directly.
            final LanguageTrack language = audioTracks[position];
            audioController.setPreferedTrack(view.getContext(), language);
        }
    }

    public void show()
    {
        dialog.show();
    }

    public void onDestroy()
    {
        // Delegates cleanup to the dialog helper that built the dialog in the constructor.
        helper.onDestroy();
    }


}
