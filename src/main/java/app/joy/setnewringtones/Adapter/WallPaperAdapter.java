/*
 * Binds saved wallpaper images, given as file paths in imagePaths, to a RecyclerView. Each cell
 * previews its image with Glide and offers zoom, delete, share and set-as-wallpaper actions. Every
 * action is a listener created in onBindViewHolder that captures the cell's position and indexes
 * imagePaths with it. Deleting removes the file and the list entry, then calls
 * notifyDataSetChanged so every cell is rebound with positions matching the shortened list. When
 * the list empties, WallpaperFragment's static empty-state view is made visible.
 */
package app.joy.setnewringtones.Adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.joy.setnewringtones.Fragment.WallpaperFragment;
import app.joy.setnewringtones.R;
import app.joy.setnewringtones.view.TouchImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WallPaperAdapter extends RecyclerView.Adapter<WallPaperAdapter.MyViewHolder> {

    public Context context;
    public ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * File paths of the images, one per cell. The adapter edits this list in place on delete, so
     * the caller's list shrinks too.
     */
    public ArrayList<String> imagePaths;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image,deleteButton,shareButton,setAsButton;
        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_creationimage);
            deleteButton = view.findViewById(R.id.ic_delete);
            shareButton = view.findViewById(R.id.ic_share);
            setAsButton = view.findViewById(R.id.ic_set_as);
        }
    }


    public WallPaperAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public WallPaperAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the cell takes its layout params from the
        // RecyclerView without being added to it here.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallpaper_single_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The launcher icon shows until Glide has loaded the file.
        Glide.with(context)
                .load(imagePaths.get(position))
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.image);

        // Tapping the preview opens the image in a full-screen, title-less dialog with a zoomable
        // view.
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(context);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                // Window features must be requested before setContentView, which is why the
                // content is set after the window setup.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.cancel();
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.wallpaper_single_img);

                TouchImageView touchImageView = dialog.findViewById(R.id.iv_creationzoom);
                // A square view as wide as the screen, for example 1080 x 1080 pixels on a
                // 1080-pixel-wide display. The third argument is the LinearLayout weight.
                touchImageView.setLayoutParams(new LinearLayout.LayoutParams
                        (context.getResources().getDisplayMetrics().widthPixels,
                                context.getResources().getDisplayMetrics().widthPixels, 17.0f));
                touchImageView.setImageURI(Uri.parse(imagePaths.get(position)));
                dialog.show();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage("Are you sure you want delete this?");
                // The file is deleted only after the user confirms with YES, and NO just closes
                // the dialog.
                alertDialogBuilder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A file that is already gone is not an error, and its entry is
                                // still dropped from the list.
                                File photo = new File(imagePaths.get(position));
                                if (photo.exists()) {
                                    photo.delete();
                                }
                                imagePaths.remove(position);
                                // A full rebind recreates every cell's listeners, which replaces
                                // the positions captured before the removal.
                                notifyDataSetChanged();
                                // This only shows the empty view; nothing here hides it again.
                                if(imagePaths.size() == 0) {
                                    WallpaperFragment.noImageView.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                alertDialogBuilder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name)+ " Create By : https://play.google.com/store/apps/details?id="+context.getPackageName());
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(position))));
                context.startActivity(Intent.createChooser(share, "Share Image using"));
            }
        });
        holder.setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the wallpaper also waits for confirmation, and the decode and setBitmap
                // then run inside the YES click handler.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage("Set image as wallpaper?");
                alertDialogBuilder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                                // The screen size in pixels is used only for the size hint given
                                // after the bitmap is set.
                                int desiredMinimumHeight = context.getResources().getDisplayMetrics().heightPixels;
                                int desiredMinimumWidth = context.getResources().getDisplayMetrics().widthPixels;
                                try {
                                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                    // Decodes at full size with 8 bits per channel. decodeFile
                                    // returns null rather than throwing for an unreadable or
                                    // non-image file, hence the explicit check.
                                    bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(position), bmOptions);
                                    if (bitmap == null) {
                                        throw new IOException("Cannot decode " + imagePaths.get(position));
                                    }
                                    // setBitmap, or a file that does not decode, throws the
                                    // IOException; the toast below appears only if it succeeds.
                                    wallpaperManager.setBitmap(bitmap);
                                    // The hint is half the screen in each direction, for example
                                    // 540 x 1170 on a 1080 x 2340 display.
                                    wallpaperManager.suggestDesiredDimensions(desiredMinimumWidth / 2, desiredMinimumHeight / 2);
                                    Toast.makeText(context,"Wallpaper set successfully...",Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    // On failure only the stack trace is printed, and the user
                                    // sees no message.
                                    e.printStackTrace();
                                }

                            }
                        });

                alertDialogBuilder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }


}
