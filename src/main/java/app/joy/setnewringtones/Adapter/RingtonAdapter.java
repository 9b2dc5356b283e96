/*
 * Shows a list of saved ringtones whose rows can play, share or delete a track. Two parallel lists
 * describe the tracks: songUris is also the ArrayAdapter's own backing list and feeds playback and
 * sharing, while songPaths at the same index gives the displayed title. A single static
 * MediaPlayer is shared by every row and every adapter instance. playingPosition records which row
 * started that player, and getView draws the pause icon and highlighted background only for that
 * row while the player is playing. Click listeners are rebuilt on each bind with the row's
 * position and holder, so notifyDataSetChanged both redraws the icons and refreshes those captured
 * positions.
 */
package app.joy.setnewringtones.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.joy.setnewringtones.Fragment.RingtonFragment;
import app.joy.setnewringtones.R;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RingtonAdapter extends ArrayAdapter<String> {
    public Context context;
    public List<String> songUris;
    public List<String> songPaths;
    /**
     * Index of the row whose track was last started. It starts at 0 and only matters while
     * mediaPlayer.isPlaying() is true.
     */
    public int playingPosition;
    public SharedPreferences preferences;
    public LayoutInflater inflater;
    /**
     * Static, so it outlives any one adapter and is shared by all rows. reset releases and
     * replaces it, so code must read this field again rather than keep an older reference to the
     * player.
     */
    public static MediaPlayer mediaPlayer;
    // Constructor
    public RingtonAdapter(final Context context, int textViewResourceId, List<String> songUris,
                          List<String> songPaths) {
        super(context, textViewResourceId, songUris);
        this.context = context;
        this.songUris = songUris;
        this.songPaths = songPaths;
        this.inflater = LayoutInflater.from(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Installs a process-wide VM policy with no checks enabled, and does so again on every
        // bind.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        final ViewHolder holder;
        // The child lookups run once per inflated row, and the holder travels in the view's tag so
        // recycled rows skip them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_mycreation, null);
            // The shared player is made once, so a row inflated while a track plays keeps the
            // playing player reachable.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            holder.titleView = convertView
                    .findViewById(R.id.txt_title_name);
            holder.rootLayout = convertView
                    .findViewById(R.id.rlMain);
            holder.deleteButton = convertView.findViewById(R.id.img_delete);
            holder.shareButton = convertView.findViewById(R.id.img_share);
            holder.playButton = convertView.findViewById(R.id.img_play_pause);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int halfWidth = preferences.getInt("screenWidth", 480) / 2;
        int thumbnailWidth = (halfWidth - (3 * halfWidth) / 100) * 1080 / 1080;

        // The title comes from the path at the same index, not from songUris. For example,
        // .../my_SONG_one.mp3 becomes "my SONG one" after the two replacements and "My Song One"
        // after the regex loop.
        String name = new File(songPaths.get(position)).getName();

        // replace drops every occurrence of ".mp3", not only a trailing one.
        name = name.replace(".mp3", "");
        name = name.replace("_", " ");
        // Capitalize the first letter of each word in the title
        StringBuffer resultString = new StringBuffer();
        // Each run of letters is one match, and appendReplacement and appendTail copy digits and
        // other characters through unchanged, so "tone2_abc.mp3" gives "Tone2 Abc".
        Pattern regex = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher regexMatcher = regex.matcher(name);
        while (regexMatcher.find()) {
            regexMatcher.appendReplacement(resultString,
                    regexMatcher.group(1).toUpperCase() + regexMatcher.group(2).toLowerCase());
        }
        regexMatcher.appendTail(resultString);
        holder.titleView.setText(resultString.toString());
        // Both branches set the icon and background explicitly because a recycled row may still
        // carry the other state.
        if (mediaPlayer.isPlaying() && position == playingPosition) {
            holder.playButton.setImageResource(R.drawable.ic_pause);
            holder.rootLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_backone));
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play);
            holder.rootLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_back));
        }
        // New listeners on every bind capture this row's current position and holder.
        // setOnClickListener replaces a recycled row's old listeners rather than adding to them.
        holder.playButton.setOnClickListener(new PlayClickListener(this,position,holder));
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this,holder,position));
        holder.shareButton.setOnClickListener(new ShareClickListener(this,holder,position));
        return convertView;
    }

    public Uri parseUri(String uri) {
        return Uri.parse("file://" + uri);
    }
    /**
     * Releases the current player and starts a new one for the given URI. MediaPlayer.create
     * returns null if the source cannot be prepared; then an idle player takes its place and
     * nothing plays. On completion the list rebinds so the row returns to the play icon.
     */
    public void reset(String uri) {
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(context, Uri.parse(uri));
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            return;
        }
        mediaPlayer.start();
        // This listener stays only when the caller sets none of its own. PlayClickListener
        // replaces it when starting from idle, but not when switching to another row.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyDataSetChanged();
            }
        });
    }

    private class ViewHolder {
        public TextView titleView;
        public ImageView deleteButton;
        public ImageView shareButton;
        public ImageView playButton;
        public RelativeLayout rootLayout;
    }
    /**
     * Handles one row's play/pause button. What it does depends on whether the shared player is
     * playing and whether this row is the one that started it.
     */
    public class PlayClickListener implements View.OnClickListener {
        public RingtonAdapter adapter;
        public ViewHolder holder;
        public int position;
        public PlayClickListener(RingtonAdapter adapter,int position,ViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder =holder;
        }

        @Override
        public void onClick(View view) {
            // Idle player: mark this row as playing and rebind so every other row drops its pause
            // state. Then start the track and update this row at once instead of waiting for the
            // rebind.
            if (!mediaPlayer.isPlaying()) {
                adapter.playingPosition = position;
                adapter.notifyDataSetChanged();
                adapter.reset(adapter.songUris.get(position));
                holder.playButton.setImageResource(R.drawable.ic_pause);
                holder.rootLayout.setBackground(adapter.context.getResources().getDrawable(R.drawable.ringtone_backone));
                // Replaces reset's listener. On completion this row goes back to the play icon and
                // the list rebinds.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.pause();
                        PlayClickListener.this.adapter.notifyDataSetChanged();

                        holder.playButton.setImageResource(R.drawable.ic_play);
                        holder.rootLayout.setBackground(adapter.context.getResources().getDrawable(R.drawable.ringtone_back));
                    }
                });
            } else {
                // Same row tapped while playing: stop the track and show the play icon. The next
                // tap finds the player not playing and goes through reset, which releases this
                // stopped player and creates a fresh one.
                if (position == adapter.playingPosition) {
                    adapter.playingPosition = position;
                    mediaPlayer.stop();
                    holder.playButton.setImageResource(R.drawable.ic_play);
                    holder.rootLayout.setBackground(adapter.context.getResources().getDrawable(R.drawable.ringtone_back));
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.pause();
                            PlayClickListener.this.adapter.notifyDataSetChanged();
                            holder.playButton.setImageResource(R.drawable.ic_play);
                            holder.rootLayout.setBackground(adapter.context.getResources().getDrawable(R.drawable.ringtone_back));
                        }
                    });
                } else {
                    // Another row tapped while playing. The rebind requested here runs after this
                    // handler returns, by which time reset has started the new track, so the old
                    // row draws play and the new row draws pause.
                    adapter.playingPosition = position;
                    adapter.notifyDataSetChanged();
                    adapter.reset(adapter.songUris.get(position));
                }
            }
        }


    }

    class ShareClickListener implements View.OnClickListener {
        public RingtonAdapter adapter;
        ViewHolder holder;
        public int position;
        public ShareClickListener(RingtonAdapter adapter, ViewHolder holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // holder is the row being shared, which is not necessarily the playing one, so only
            // this row's icon is reset here. Other rows refresh on their next bind.
            if(mediaPlayer.isPlaying()) {
                holder.playButton.setImageResource(R.drawable.ic_play);
                holder.rootLayout.setBackground(this.adapter.context.getResources().getDrawable(R.drawable.ringtone_back));
                mediaPlayer.stop();
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/mp3");
            share.putExtra(Intent.EXTRA_TEXT, this.adapter.context.getResources().getString(R.string.app_name)+ " Created By : https://play.google.com/store/apps/details?id="+this.adapter.context.getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, adapter.parseUri(adapter.songUris.get(position)));
            this.adapter.context.startActivity(Intent.createChooser(share, "Share audio File"));
        }
    }
    /**
     * Asks for confirmation before removing the row's entry. Playback stops as soon as the delete
     * button is tapped, even if the answer is No.
     */
    public class DeleteClickListener implements View.OnClickListener {
        RingtonAdapter adapter;
        public ViewHolder holder;
        int position;
        public DeleteClickListener(RingtonAdapter adapter,ViewHolder holder,int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (mediaPlayer.isPlaying()) {
                holder.playButton.setImageResource(R.drawable.ic_play);
                holder.rootLayout.setBackground(this.adapter.context.getResources().getDrawable(R.drawable.ringtone_back));
                mediaPlayer.stop();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are you sure to delete this song?");
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // ArrayAdapter.remove edits the list given to super, i.e. songUris,
                            // and notifies the list itself; songPaths loses the same index so the
                            // titles stay aligned.
                            adapter.remove(adapter.songUris.get(position));
                            adapter.songPaths.remove(position);
                            dialog.dismiss();
                            // The fragment's static empty-state image is shown once the last track
                            // is gone and hidden otherwise.
                            if (adapter.songUris.size() == 0) {
                                RingtonFragment.noImageView.setVisibility(View.VISIBLE);

                            } else {
                                RingtonFragment.noImageView.setVisibility(View.GONE);
                            }
                            // The rebind gives every remaining row new listeners holding its
                            // shifted position, so a later tap hits the right entry.
                            notifyDataSetChanged();
                        }

                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
