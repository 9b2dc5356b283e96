/*
 * Fills a wallpaper list with thumbnails. Each string in items is a file name that getView appends
 * to a remote image folder and hands to Glide, which loads it into the row's image view. The
 * hosting WallpaperActivity supplies the inflation context and is given each row's loading
 * indicator.
 */
package app.joy.setnewringtones.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.joy.setnewringtones.Activity.WallpaperActivity;
import app.joy.setnewringtones.Crypto.CryptoString;
import app.joy.setnewringtones.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    public List<String> items;
    public WallpaperActivity activity;
    public CustomAdapter(List<String> items, WallpaperActivity activity) {
        this.items=items;
        this.activity=activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view passed in is not reused.
        View rowView = LayoutInflater.from(activity).inflate(R.layout.wallpaper_list_item,null,true);
        ImageView imageView = rowView.findViewById(R.id.imgwall);

        // Each call overwrites this shared activity field, so it ends up pointing at the indicator
        // of the row bound most recently.
        activity.loadingIndicator = rowView.findViewById(R.id.avi);
        String str = items.get(i);
        StringBuilder sb = new StringBuilder();
        sb.append( CryptoString.key("721B16598C572CA4F94DBC0926265505B53B06EA5A3DCCB34211B8EA4B1A07D4729D0FEB0733FCC406339E9E3226E0344B17AF54FA7704EB9BC5DDFD594A18582C3D994FA9F4C56C7306FC5D28ACDF1D"));
        sb.append(items.get(i));
        Glide.with(activity).load("http://wallpapers.example/panchhi/assets/images/AONERingtoneWallpaper/"+str).into(imageView);
        return rowView;
    }
}
