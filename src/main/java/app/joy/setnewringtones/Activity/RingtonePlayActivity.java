/*
 * Downloads one audio file from the URL it is given and sets it as the ringtone, notification or
 * alarm, saves it to a second folder, or shares it. Each action that needs the file starts an
 * AsyncTask that streams musicPath into a folder on external storage under the name musicFileName.
 * The click handler then scans that folder with setFileList into the shared localSongPaths list.
 * It matches entries by file name, recording matchFound and selectedIndex, and hands the matched
 * path to setAllTypeRing or a share Intent. A download started on the thread pool runs alongside
 * the scan that follows it, so a scan sees only files that are already fully saved. The share path
 * waits for its own download in onPostExecute before scanning.
 */
package app.joy.setnewringtones.Activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.joy.setnewringtones.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class RingtonePlayActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Whether the last scan found the file. The scans of "Just Set Caller Tune" clear it first.
     * Once a scan finds the file, later share taps skip the download, and check it with a scan of
     * their own.
     */
    public boolean matchFound=false;

    /**
     * Index in localSongPaths of the matched file. The scan loops do not stop at the first hit, so
     * the last matching entry wins. It is read only while matchFound is true.
     */
    public int selectedIndex=0;

    /**
     * musicPath is the download URL handed to every task. musicFileName is both the saved name and
     * the name that scans match against. currentFileName holds the name after the last "/" of the
     * entry being checked.
     */
    public String musicFileName,musicPath,currentFileName;

    public ImageView backButton;


    /**
     * Static, so it is shared by every instance of this activity. setFileList only appends to it,
     * which is why each scan clears it first; otherwise a second scan would list every file twice.
     */
    public static ArrayList<String> localSongPaths;

    static {
        localSongPaths=new ArrayList<>();
    }

    /**
     * waitDialog is created in ShareDataAsync.onPreExecute and dismissed in its onPostExecute.
     */
    public ProgressDialog progressDialog,waitDialog;




    public LinearLayout setCallerTuneLayout;
    public LinearLayout alarmFab, ringtoneFab, notificationFab, downloadFab, shareLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_play);

        // Permits every operation on the main thread, where onClick lists folders and writes
        // MediaStore rows.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        File myDirectory;
        // Caller-tune folder: the alarm, ringtone, notification and share downloads are written
        // here and scanned from here. Creating it up front gives FileOutputStream an existing
        // parent directory.
        myDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Just Set Caller Tune");

        if (!myDirectory.exists()) {
            myDirectory.mkdirs();
        }

        File downloadDirectory;
        // Separate folder used only by the download button and DownloadAsync.
        downloadDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Just Call Set Caller Tune");

        if (!downloadDirectory.exists()) {
            downloadDirectory.mkdirs();
        }




        Intent intent = getIntent();
        // musicPath is passed as the task URL. musicFileName must be non-null, because every scan
        // calls musicFileName.equals on it.
        musicPath = intent.getStringExtra("GETMUSICPATH");
        musicFileName = intent.getStringExtra("GETMUSICMP3");


        alarmFab = findViewById(R.id.fab_alarm);
        setCallerTuneLayout = findViewById(R.id.llSetcallertune);
        ringtoneFab = findViewById(R.id.fab_ringtone);
        notificationFab = findViewById(R.id.fab_notification);
        downloadFab = findViewById(R.id.fab_download);
        shareLayout = findViewById(R.id.ringplayshare);


        backButton=findViewById(R.id.backBtn);



        setCallerTuneLayout.setOnClickListener(this);
        alarmFab.setOnClickListener(this);
        ringtoneFab.setOnClickListener(this);
        notificationFab.setOnClickListener(this);
        downloadFab.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);











        /*
        ----------Alarm Part-------------

         */

        if (isOnline()) {

            // Starts fetching the tune as soon as the screen opens, so a later set tap can find it
            // already saved. THREAD_POOL_EXECUTOR lets this task run in parallel with the tasks
            // started by taps instead of queueing behind them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                AlarmAsync t = new AlarmAsync();

                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);
            }

        } else {
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();

        }


    }

    public boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no active network, which yields false. A
        // connection that is still being set up counts as online.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();


    }

    @Override
    public void onClick(View view) {
        // All seven views registered in onCreate share this handler and are told apart by their
        // view id.
        switch (view.getId()){


            case R.id.backBtn:
                onBackPressed();

                break;




            case R.id.llSetcallertune: {

                startActivity(new Intent(RingtonePlayActivity.this, SelectedSim.class));

            }

            break;
            // Set-as-alarm flow: clear the list, restart the download, scan the caller-tune folder
            // synchronously, then set any match with type 3.
            case R.id.fab_alarm: {

                // When offline, the list is left empty and nothing is set or shown.
                localSongPaths.clear();

                if (isOnline()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        AlarmAsync a = new AlarmAsync();
                        a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);

                        String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
                        File dir = new File((sdCardDirectory + "/Just Set Caller Tune/"));
                        setFileList(dir);

                        matchFound = false;
                        for (int i = 0; i < localSongPaths.size(); i++) {
                            currentFileName = localSongPaths.get(i).substring(localSongPaths.get(i).lastIndexOf("/") + 1);

                            if (musicFileName.equals(currentFileName)) {
                                matchFound = true;
                                selectedIndex = i;
                            }

                        }

                        // Only a file this scan found is set. While the download is still running,
                        // a tap sets nothing and the next tap sets the saved file.
                        if (matchFound) {
                            setAllTypeRing(localSongPaths.get(selectedIndex), 3, "", "", "");
                        }

                    }
                }

            }
            break;

            // Same flow as the alarm case, but with type 1, which marks the row IS_RINGTONE and
            // sets TYPE_RINGTONE.
            case R.id.fab_ringtone: {

                localSongPaths.clear();

                if (isOnline()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        AlarmAsync a = new AlarmAsync();
                        a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);

                        String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
                        File dir = new File((sdCardDirectory + "/Just Set Caller Tune/"));

                        setFileList(dir);

                        matchFound = false;
                        for (int i = 0; i < localSongPaths.size(); i++) {
                            currentFileName = localSongPaths.get(i).substring(localSongPaths.get(i).lastIndexOf("/") + 1);

                            if (musicFileName.equals(currentFileName)) {
                                matchFound = true;
                                selectedIndex = i;
                            }

                        }

                        if (matchFound) {
                            setAllTypeRing(localSongPaths.get(selectedIndex), 1, "", "", "");
                        }


                    }
                }

            }
            break;
            // Same flow with type 2, which marks the row IS_NOTIFICATION and sets
            // TYPE_NOTIFICATION.
            case R.id.fab_notification: {

                localSongPaths.clear();
                if (isOnline()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        AlarmAsync a = new AlarmAsync();
                        a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);

                        String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
                        File dir = new File((sdCardDirectory + "/Just Set Caller Tune/"));

                        setFileList(dir);

                        matchFound = false;
                        for (int i = 0; i < localSongPaths.size(); i++) {
                            currentFileName = localSongPaths.get(i).substring(localSongPaths.get(i).lastIndexOf("/") + 1);

                            if (musicFileName.equals(currentFileName)) {
                                matchFound = true;
                                selectedIndex = i;
                            }

                        }

                        if (matchFound) {
                            setAllTypeRing(localSongPaths.get(selectedIndex), 2, "", "", "");
                        }


                    }

                }


            }
            break;
            // Saves the file to the download folder with a progress dialog. The scan below runs
            // before the download finishes, so it only sees a copy that was saved earlier.
            case R.id.fab_download: {

                localSongPaths.clear();

                if (isOnline()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        DownloadAsync t = new DownloadAsync();

                        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);

                        String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
                        File dir = new File((sdCardDirectory + "/Just Call Set Caller Tune/"));
                        setFileList(dir);

                        // matchFound is not cleared before this loop, so it keeps a true value
                        // from an earlier scan. A hit here also sets it, which is how a share tap
                        // can believe the file exists when it sits only in the download folder.
                        for (int i = 0; i < localSongPaths.size(); i++) {
                            currentFileName = localSongPaths.get(i).substring(localSongPaths.get(i).lastIndexOf("/") + 1);

                            if (musicFileName.equals(currentFileName)) {
                                matchFound = true;
                                selectedIndex = i;
                            }

                        }
                    }
                }
            }


            break;
            // Share flow: if a file was matched earlier, rescan the caller-tune folder and share
            // it directly. Otherwise download it with ShareDataAsync, which shares it once the
            // download ends.
            case R.id.ringplayshare: {


                if (matchFound) {

                    localSongPaths.clear();

                    String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
                    File dir = new File((sdCardDirectory + "/Just Set Caller Tune/"));
                    setFileList(dir);

                    matchFound = false;
                    for (int i = 0; i < localSongPaths.size(); i++) {
                        currentFileName = localSongPaths.get(i).substring(localSongPaths.get(i).lastIndexOf("/") + 1);

                        if (musicFileName.equals(currentFileName)) {
                            matchFound = true;
                            selectedIndex = i;
                        }

                    }

                    // The match may have come from the download folder. Without the file here,
                    // the tap runs again and downloads it first.
                    if (!matchFound) {
                        onClick(view);
                        break;
                    }

                    // The authority is the package name plus ".provider". getUriForFile needs a
                    // FileProvider registered under that authority whose paths cover the
                    // caller-tune folder.
                    Uri uri = FileProvider.getUriForFile(
                            getApplicationContext(), getApplicationContext().getPackageName() + ".provider",
                            new File(localSongPaths.get(selectedIndex)));


                    final Intent share = new Intent();

                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("audio/mp3");
                    // FLAG_ACTIVITY_NEW_TASK starts the chooser in a new task.
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    share.putExtra(Intent.EXTRA_SUBJECT, "Share audio File");
                    share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());

                    // Request code 123 identifies the chooser. onActivityResult only passes the
                    // result to super, so nothing reacts when sharing finishes.
                    startActivityForResult(Intent.createChooser(share, "Share File Using!"), 123);

                }
                else {

                    if (isOnline()) {


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ShareDataAsync t = new ShareDataAsync();

                            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);

                        }

                    } else {
                        Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();

                    }

                }


            }
            break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Appends to localSongPaths the path of each file in dir, walking the listing from last to
     * first. A file is kept only if it is larger than 1024 bytes and its path contains ".mp3". For
     * example, a 1024-byte file is skipped and a 1025-byte one is kept. Because the test is
     * contains, "a.mp3.part" also passes. listFiles returns null when dir is missing or cannot be
     * read, and then nothing is added.
     */
    public void setFileList(File dir) {
        File[] listFile = dir.listFiles();

        if (listFile != null) {

            for (int i = listFile.length - 1; i >= 0; i--) {

                String imPath = listFile[i].toString();

                File file = new File(imPath);
                Log.d("" + file.length(), "" + file.length());


                if ((file.length()) <= 1024) {

                    Log.e("Invalid Image", "Delete Image");

                } else {

                    if (file.toString().contains(".mp3")) {

                        localSongPaths.add(imPath);
                    }

                }

                System.out.println(imPath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }



    public void setAllTypeRing(String link, int type, String st1, String st2, String st3) {
        Log.e("@@", "pos=" + type + "=link=" + link);

        File file = new File(link);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        if (type == 1) {

            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            Toast.makeText(this, "Ringtone Set Successfully", Toast.LENGTH_SHORT).show();

            // Picks the MediaStore audio table for the volume that holds this path.
            Uri oldUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

            // Deleting rows with the same DATA path first means repeated taps leave one row for
            // the file instead of adding a duplicate each time. The URI returned by insert is what
            // becomes the default.
            getContentResolver().delete(oldUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri uri = getContentResolver().insert(oldUri, values);
            RingtoneManager.setActualDefaultRingtoneUri(RingtonePlayActivity.this, RingtoneManager.TYPE_RINGTONE, uri);

        } else if (type == 2) {

            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

            Toast.makeText(this, "Notification Set Successfully", Toast.LENGTH_SHORT).show();

            Uri oldUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

            getContentResolver().delete(oldUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri uri = getContentResolver().insert(oldUri, values);
            RingtoneManager.setActualDefaultRingtoneUri(RingtonePlayActivity.this, RingtoneManager.TYPE_NOTIFICATION, uri);

            // One chain: exactly one block runs, so the row is deleted and inserted once and a
            // notification is not marked as a ringtone too.
        } else if (type == 3) {

            values.put(MediaStore.Audio.Media.IS_ALARM, true);

            Toast.makeText(this, "Alarm Set Successfully", Toast.LENGTH_SHORT).show();

            Uri oldUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

            getContentResolver().delete(oldUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri uri = getContentResolver().insert(oldUri, values);
            RingtoneManager.setActualDefaultRingtoneUri(RingtonePlayActivity.this, RingtoneManager.TYPE_ALARM, uri);

        } else {

            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            Uri oldUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

            getContentResolver().delete(oldUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri uri = getContentResolver().insert(oldUri, values);
            // Any other type code is passed on as the RingtoneManager type. 3 is not TYPE_ALARM
            // (4), which is why the alarm case is handled by its own branch.
            RingtoneManager.setActualDefaultRingtoneUri(RingtonePlayActivity.this, type, uri);

        }


    }



    /**
     * Builds folder + musicFileName and rejects any name whose canonical form leaves folder. For
     * example, with folder "/sdcard/Just Set Caller Tune/", the name "../a.mp3" resolves to
     * "/sdcard/a.mp3", which does not start with the folder's canonical path plus a separator, so
     * IOException is thrown. Each download task catches that exception and logs it, and no file is
     * written. folder must end with "/", because the name is appended without a separator.
     */
    private File targetFile(String folder) throws IOException {
        File dir = new File(folder);
        File file = new File(folder + musicFileName);
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + musicFileName);
        }
        return file;
    }

    /**
     * Downloads to the caller-tune folder behind a "Please wait..." dialog, then scans that folder
     * and opens the share chooser. onPreExecute runs on the UI thread before doInBackground, and
     * onPostExecute runs after it, so waitDialog exists by the time it is dismissed.
     */
    class ShareDataAsync extends AsyncTask<String, String, String> {


        @Override
        public String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();


                // getContentLength returns -1 when the server sends no length.
                int lengthOfFile = conection.getContentLength();


                // The bytes are read through url.openStream(), a separate request from conection,
                // which is used only for the length.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
                OutputStream output = new FileOutputStream(targetFile(sdCardDirectory + "/Just Set Caller Tune/"));
                Log.e("output", "doInBackground: "+output );

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent of the known length: 5120 bytes read out of 20480 gives 25.
                    // publishProgress hands the value to onProgressUpdate, whose body is empty.
                    int p = (int) (total * 100 / lengthOfFile);
                    publishProgress("" + p);

                    output.write(data, 0, count);
                }


                output.flush();

                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, such as a bad URL, a network error or a name rejected by
                // targetFile, ends up here. The failure is logged and null is returned, and
                // onPostExecute still runs.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;
        }

        @Override
        public void onPostExecute(String fileurl) {
            super.onPostExecute(fileurl);

            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }


            // Runs even when the download failed; then the scan finds no file and nothing is
            // shared.
            localSongPaths.clear();

            String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
            File dir = new File((sdCardDirectory + "/Just Set Caller Tune/"));
            setFileList(dir);

            matchFound = false;
            for (int i = 0; i < localSongPaths.size(); i++) {
                currentFileName = localSongPaths.get(i).substring(localSongPaths.get(i).lastIndexOf("/") + 1);

                if (musicFileName.equals(currentFileName)) {
                    matchFound = true;
                    selectedIndex = i;
                }

            }

            // No saved file by that name means the download failed or was rejected. The user is
            // told, and no share Intent is built.
            if (!matchFound) {
                Toast.makeText(RingtonePlayActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
                return;
            }

            Uri uri = FileProvider.getUriForFile(
                    getApplicationContext(), getApplicationContext().getPackageName() + ".provider",
                    new File(localSongPaths.get(selectedIndex)));


            final Intent share = new Intent();

            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("audio/mp3");
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            share.putExtra(Intent.EXTRA_SUBJECT, "Share audio File");
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());

            startActivityForResult(Intent.createChooser(share, "Share File Using!"), 123);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Created here on the UI thread, and read by onPostExecute on the same instance.
            waitDialog  = new ProgressDialog(RingtonePlayActivity.this);
            waitDialog.setMessage("Please wait...");
            waitDialog.show();
        }

        @Override
        public void onProgressUpdate(String... progress) {


        }
    }


    /**
     * Downloads to the separate download folder with a non-cancelable "Downloading....." dialog,
     * which is dismissed when the task ends. Its result feeds no scan; the click handler scans the
     * folder on its own.
     */
    public class DownloadAsync extends AsyncTask<String, String, String> {

        ProgressDialog dialog;

        public DownloadAsync() {

            // Created in the constructor, which runs on the UI thread inside onClick, so
            // onPreExecute and onPostExecute share one dialog.
            dialog = new ProgressDialog(RingtonePlayActivity.this);
        }


        @Override
        public String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();


                int lengthOfFile = conection.getContentLength();


                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
                // The only download that writes to "Just Call Set Caller Tune" rather than "Just
                // Set Caller Tune".
                OutputStream output = new FileOutputStream(targetFile(sdCardDirectory + "/Just Call Set Caller Tune/"));
                Log.e("output", "doInBackground: "+output );

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    int p = (int) (total * 100 / lengthOfFile);
                    publishProgress("" + p);

                    output.write(data, 0, count);
                }


                output.flush();

                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;
        }

        @Override
        public void onPostExecute(String fileurl) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }


        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Online is checked again right before the dialog is shown. When offline, the task
            // still runs doInBackground, but the user sees "Download Failed" instead of the
            // dialog.
            if (isOnline()) {
                dialog.setMessage("Downloading.....");
                dialog.setCancelable(false);
                dialog.show();


            } else {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                Toast.makeText(RingtonePlayActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {

        }
    }

    /**
     * Silent download to the caller-tune folder with no dialog and no completion step. It is used
     * on screen creation and by the alarm, ringtone and notification taps, which rely on a later
     * scan finding the saved file.
     */
    public class AlarmAsync extends AsyncTask<String, String, String> {


        @Override
        public String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();


                int lengthOfFile = conection.getContentLength();


                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
                // Same target folder that the set and share scans read, so a finished download is
                // found on the next tap.
                OutputStream output = new FileOutputStream(targetFile(sdCardDirectory + "/Just Set Caller Tune/"));
                Log.e("output", "doInBackground: "+output );

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    int p = (int) (total * 100 / lengthOfFile);
                    publishProgress("" + p);

                    output.write(data, 0, count);
                }


                output.flush();

                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        public void onProgressUpdate(String... progress) {


        }

        @Override
        public void onPostExecute(String fileurl) {

        }
    }
}
