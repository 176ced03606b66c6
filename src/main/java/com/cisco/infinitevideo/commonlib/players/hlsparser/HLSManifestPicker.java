/*
 * Downloads an HLS manifest off the main thread, picks the middle variant stream of its master
 * playlist and hands back that variant's absolute URL. pickABRProfile runs pickUrl on the shared
 * thread pool and passes its result to the monitor from onPostExecute, which AsyncTask runs on the
 * main thread. pickUrl falls back to the manifest URL itself whenever the download is empty,
 * parsing fails or there is no master playlist with at least one variant.
 */
package com.cisco.infinitevideo.commonlib.players.hlsparser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cisco.infinitevideo.api.HttpQueryHelper;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParseException;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistException;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.PlaylistData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Gets ABR profiles, and picks a reasonable one
 */
public class HLSManifestPicker {
    private static final String TAG = HLSManifestPicker.class.getName();

    /**
     * Takes the url to the manifest file, and returns the url of a
     * reasonable ABR profile (the middle of the ABR profiles)
     */
    public void pickABRProfile(Context context, String manifestUrl, HLSManifestPickerMonitor monitor) {
        // The monitor is called on the main thread, so it may update views; the context and the
        // url stay referenced by the task until it finishes.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return pickUrl(context, manifestUrl);
            }

            @Override
            protected void onPostExecute(String url) {
                monitor.onProfileSelected(url);
            }
        }.executeOnExecutor(ThreadPoolHelper.getThreadPoolExecutor());
    }

    private String pickUrl(Context context, String url) {
        // Default result: the manifest url unchanged, returned on every path that finds no variant
        // uri.
        String retVal = url;

        HttpQueryHelper helper = new HttpQueryHelper();
        String sFile = helper.downloadFile(context, url);
        Log.e(TAG, "pickUrl : url = " + url);

        if (sFile != null && !sFile.isEmpty()) {
            Log.e(TAG, "pickUrl : File size =  " + sFile.length());

            InputStream is = new ByteArrayInputStream(sFile.getBytes());
            PlaylistParser parser = new PlaylistParser(is, Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT);

            String uri = null;
            // Any parse exception is caught and logged and only leaves uri null, so the fallback
            // url is returned.
            try {
                Playlist playlist = parser.parse();
                if (playlist.hasMasterPlaylist()){
                    Log.d(TAG, "pickUrl() Master playlist is available");
                    List<PlaylistData> playlistDatas = playlist.getMasterPlaylist().getPlaylists();
                    if(playlistDatas==null || playlistDatas.isEmpty()){
                        Log.d(TAG, "pickUrl() Master playlist contained no playlists");
                    }
                    else {
                        Log.d(TAG, "pickUrl() Master playlist : list count =" + playlistDatas.size());
                        //Right in the middle, with an even count the upper of the two middle ones is chosen
                        int mid = (playlistDatas.size()/2);
                        // For example, 4 variants give index 2, the third, and a single variant
                        // gives index 0; variants are taken in manifest order, not sorted by
                        // bandwidth.
                        uri = playlistDatas.get(mid).getUri();
                    }
                }
                else{
                    Log.d(TAG, "pickUrl() no master playlist");
                }
            } catch (IOException | ParseException | PlaylistException e) {
                Log.e(TAG, "pickUrl() error", e);
            }

            Log.d(TAG, "pickUrl() uri = "+uri);


            if(uri!=null){
                //if the picked uri is already absolute
                if(uri.contains("://")){
                    retVal = uri;
                }
                //host-relative uri, keep only the scheme and host of the manifest url
                else if(uri.startsWith("/")){
                    int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
                    retVal = (hostEnd < 0 ? url : url.substring(0, hostEnd)) + uri;
                }
                else{
                    retVal = url.substring(0, url.lastIndexOf("/") + 1) + uri;
                }
            }

            Log.d(TAG, "pickUrl() retVal = "+retVal);
        } else {
            Log.e(TAG, "pickUrl : Manifest file failed to download, returning default url ");
        }

        return retVal;
    }

    /**
     * Receives the url of the selected profile
     */
    public interface HLSManifestPickerMonitor {
        void onProfileSelected(String url);
    }
}
