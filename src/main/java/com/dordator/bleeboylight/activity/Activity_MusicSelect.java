/*
 * Lists the songs from State in a swipe-to-delete list and highlights one row. Tapping a row
 * passes its index to State's music fragment through changMusic and moves the highlight to that
 * row. Swiping a row shows a delete item that removes the song from the list and shifts the
 * highlight index so it stays on the same song. MusicAdapter is an inner class and reads
 * currentItem directly, so each notifyDataSetChanged redraws rows against the latest index.
 */
package com.dordator.bleeboylight.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.model.Song;

import java.util.List;

public class Activity_MusicSelect extends Activity {
    SwipeMenuListView listView_music_list;
    MusicAdapter musicAdapter;
    List<Song> songList;
    /**
     * Index of the highlighted row. It starts at 0, so the first song is highlighted before any
     * tap, and becomes -1 (no row highlighted) when the highlighted song is deleted.
     */
    int currentItem = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_music_list);

        init();

    }

    private void init() {

        listView_music_list = (SwipeMenuListView) findViewById(R.id.listView_music_list);
        final State state = State.getState();
        songList = state.getSongList();
        // The adapter keeps this same list reference, so removals made in the swipe listener show
        // up after notifyDataSetChanged.
        musicAdapter = new MusicAdapter(songList);
        listView_music_list.setAdapter(musicAdapter);
        loadListView(listView_music_list);
        listView_music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position is used as the song index, which matches getItemId returning
                // the position.
                state.getFragment_music().changMusic(i);
                currentItem = i;
                // Forces getView to run again so the old highlighted row is reset and the new one
                // turns gray.
                musicAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.listView_music_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }


    /**
     * Attaches a one-item delete swipe menu to the list, the handler for that item, and a bounce
     * animation for closing the menu.
     */
    public void loadListView(SwipeMenuListView list) {

        //创建滑动定义
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // 删除设置
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setWidth(200);
                deleteItem.setTitleSize(10);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setIcon(R.drawable.delete);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.background_black_light)));
                deleteItem.setTitle(R.string.delete);
                menu.addMenuItem(deleteItem);

            }
        };


        // set creator
        list.setMenuCreator(creator);

        // 监听滑动状态
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is used directly as the list index; the highlight stays on its song.
                songList.remove(position);
                // Example with currentItem 3: deleting row 1 shifts later rows up, so it becomes
                // 2; deleting row 3 gives -1; deleting row 5 leaves 3.
                if (position < currentItem) currentItem--;
                else if (position == currentItem) currentItem = -1;
                musicAdapter.notifyDataSetChanged();
                // Returning false lets the swipe list close the open menu itself.
                return false;
            }
        });


        // The bounce interpolator applies when a swiped row slides shut.
        list.setCloseInterpolator(new BounceInterpolator());
    }

    class MusicAdapter extends BaseAdapter {

        private Context context = getApplicationContext();
        private List<Song> mList;

        MusicAdapter(List<Song> songs) {

            mList = songs;

        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Song getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are just positions, so they shift when a song above is removed.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // This fresh Holder is only used when a new row is inflated; a recycled row replaces
            // it with the one stored in its tag.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.music_item, null);
                holder.album = (TextView) convertView.findViewById(R.id.row_album);
                holder.title = (TextView) convertView.findViewById(R.id.row_title);
                holder.artist = (TextView) convertView.findViewById(R.id.row_artist);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Both branches set all three backgrounds, because a recycled row may still carry gray
            // from a previously highlighted song.
            if (i == currentItem) {
                listView_music_list.setBackgroundResource(R.color.eboy_background_selected_music_list);

                holder.album.setBackgroundColor(Color.GRAY);
                holder.title.setBackgroundColor(Color.GRAY);
                holder.artist.setBackgroundColor(Color.GRAY);


            } else {
                listView_music_list.setBackgroundResource(R.color.eboy_background_selected_music_list);
                holder.album.setBackgroundResource(R.color.eboy_background_selected_music_list);
                holder.title.setBackgroundResource(R.color.eboy_background_selected_music_list);
                holder.artist.setBackgroundResource(R.color.eboy_background_selected_music_list);
            }
            // Text is filled on every call, whether the row is new or recycled.
            Song song = getItem(i);
            holder.album.setText(song.getAlbum());
            holder.title.setText(song.getTitle());
            holder.artist.setText(song.getArtist());
            return convertView;
        }

        final class Holder {

            TextView album;
            TextView title;
            TextView artist;

        }
    }

}
