package com.dordator.bleeboylight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dordator.audioVisualizer.visualizer.VisualizerView;
import com.dordator.bleeboylight.activity.Activity_MusicSelect;
import com.dordator.bleeboylight.activity.MainActivity;
import com.dordator.bleeboylight.host.StandInLight;
import com.dordator.bleeboylight.host.StandInMicrophone;
import com.dordator.bleeboylight.host.StandInVisualizer;
import com.todddavies.components.progressbar.ProgressWheel;

import it.sephiroth.android.library.widget.HListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The StandInVisualizer shadow is what lets a test feed FFT bytes in through
 * StandInVisualizer.play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInVisualizer.class)
public class MusicTest {
    /**
     * Static because Media, a static nested provider built by Robolectric, reads it on every
     * query; each entry is a title then a file path, and openMusicWith swaps the whole table for
     * one launch.
     */
    static String[][] songs = {{"One", "/m/1.mp3"}, {"Two", "/m/2.mp3"}, {"Three", "/m/3.mp3"}};
    /**
     * The app writes to these two lights and their color fields record it; chooseLight(0) picks a,
     * since only a changes after it.
     */
    StandInLight a = new StandInLight("C8:0F:10:00:00:01"), b = new StandInLight("C8:0F:10:00:00:02");
    MainActivity main;

    /** The phone's media store: the songs above. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Selection, arguments and sort are ignored: every query returns one row per song with _ID
         * equal to its index, and the MatrixCursor row builder drops values for columns not in the
         * projection.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (int i = 0; i < songs.length; i++) {
                c.newRow().add(MediaStore.Audio.Media._ID, i).add(MediaStore.Audio.Media.TITLE, songs[i][0])
                        .add(MediaStore.Audio.Media.ARTIST, "Band").add(MediaStore.Audio.Media.ALBUM, "Album")
                        .add(MediaStore.Audio.Media.DATA, songs[i][1]);
            }
            return c;
        }
        /**
         * The remaining provider methods are stubs, so the store is read-only here.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    void openMusic() throws Exception {
        // Must run before LaunchApp.start, or the app's MediaStore query finds no provider holding
        // the songs.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Every data source reports a 120000 ms duration with no preparation delay, so 30 s of
        // looper time is a quarter of a song and 120 s ends it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        // After the launch the TabHost is moved to index 2, and 100 ms of looper time lets that
        // tab settle.
        main = LaunchApp.start(a, b);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle(100);
    }

    void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task and delayed message
        // due within it, including the player's completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the app's own threads (progress timer, microphone) run until the check holds, at most 5 s. */
    void waitFor(java.util.function.BooleanSupplier check) throws InterruptedException {
        // Gives up silently after 50 rounds of 100 ms; callers assert afterwards, so a timeout
        // shows up as the next assert failing.
        for (int i = 0; i < 50 && !check.getAsBoolean(); i++) {
            // The real sleep is what lets the other threads run; the idle then drains whatever
            // they posted to the main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    int progress() {
        // In these tests the wheel reads 90 after 30 s of a 120 s song and passes 350 just before
        // its end, so a whole song spans about 360.
        return ((ProgressWheel) view(R.id.music_progress)).getProgress();
    }

    <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    String title() {
        return ((TextView) view(R.id.textView_title)).getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        // Both times are the current uptime and metaState is 0; dispatching straight to the view
        // sends it through the view's own touch handling instead of performClick.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps light row i of the horizontal list. */
    void chooseLight(int i) {
        HListView list = view(R.id.hListView_light);
        View row = list.getChildAt(i);
        // x is the row's centre in the list's coordinates, its left edge plus half its width less
        // the list's horizontal scroll; y is half the row height.
        tap(list, row.getLeft() + row.getWidth() / 2f - list.getScrollX(), row.getHeight() / 2f);
    }

    @After
    public void off() {
        // Skipped when the test failed before openMusic set main.
        if (main != null) LaunchApp.controller.pause().stop().destroy();  // the music page lets go of player and microphone
        StandInVisualizer.play(null);
        StandInMicrophone.off();
    }

    @Test
    public void playsSongsAndShowsThemOnTheChosenLights() throws Exception {
        openMusic();
        StandInVisualizer.play(new org.robolectric.shadows.ShadowVisualizer.VisualizerSource() {
            // The array holds byte pairs with bin k at index 2k, so index 6 puts 100 in bin 3's
            // real part.
            public int getFft(byte[] fft) { fft[2 * 3] = 100; return 0; }  // loud bass
        });
        // Both lights start black, so a change to a alone shows the show goes only to the chosen
        // light.
        a.color = b.color = Color.BLACK;
        chooseLight(0);
        view(R.id.imageView_play).performClick();
        assertEquals("One", title());
        idle(30000);
        // 30 s of the 120 s song is a quarter, 90 of the wheel's 360.
        waitFor(() -> progress() == 90);
        assertEquals(90, progress());
        // Bin 3 is in the red range: 100 × 255 / 128 = 199.2, kept as 199, while green and blue
        // stay 0 because every other bin is empty.
        assertEquals(Color.rgb(199, 0, 0), a.color);
        assertEquals(Color.BLACK, b.color);
        idle(90000);   // the song ends, the next plays
        assertEquals("Two", title());
        // From Two, two presses of next wrap past Three back to One, and previous from One wraps
        // back to Three, so the list is circular both ways.
        view(R.id.imageView_next).performClick();
        view(R.id.imageView_next).performClick();
        assertEquals("One", title());
        view(R.id.imageView_previous).performClick();
        assertEquals("Three", title());
        view(R.id.imageView_play).performClick();  // pause: the show stops
        // a is reset after the pause; if the show still ran, the second of looper time would paint
        // it red again.
        a.color = Color.BLACK;
        idle(1000);
        assertEquals(Color.BLACK, a.color);
    }

    @Test
    public void microphoneShowGoesToAllLightsUntilStopped() throws Exception {
        openMusic();
        ((CheckBox) view(R.id.checkBox_select_all_light)).performClick();
        HListView list = view(R.id.hListView_light);
        // Select all checks both rows, whose item ids are 0 and 1.
        assertArrayEquals(new long[]{0, 1}, list.getCheckedItemIds());
        // 44100 × 4 / 1024 ≈ 172.3 Hz at level 0.8, the frequency of FFT bin 4 for 1024 samples at
        // 44100 Hz.
        StandInMicrophone.hear(44100 * 4 / 1024.0, 0.8);  // bin 4: bass
        TextView mic = view(R.id.textView_changSoundSource);
        // The first click starts listening and the label turns to stop_mic.
        mic.performClick();
        assertEquals(main.getString(R.string.stop_mic), mic.getText().toString());
        // The colour before the show starts; waitFor polls until the microphone thread has written
        // another.
        int white = a.color;
        waitFor(() -> a.color != white);
        // Both lights are checked, so both get the same colour, and a tone in the red range leaves
        // green and blue near zero.
        assertEquals(a.color, b.color);
        assertTrue(Color.red(a.color) > 190 && Color.green(a.color) < 20 && Color.blue(a.color) < 20);
        mic.performClick();
        assertEquals(main.getString(R.string.start_mic), mic.getText().toString());
        // After stopping, an 8000 Hz tone, about bin 186 and so blue, must not reach the light;
        // blue staying under 20 after 300 ms shows nothing is listening.
        StandInMicrophone.hear(8000, 0.8);  // treble no one hears
        Thread.sleep(300);
        idle(10);
        assertTrue(Color.blue(a.color) < 20);
    }

    @Test
    public void recordingErrorShowsInfoDialog() throws Exception {
        openMusic();
        StandInMicrophone.fail(AudioRecord.ERROR_DEAD_OBJECT);
        TextView mic = view(R.id.textView_changSoundSource);
        mic.performClick();
        // Polls for up to 5 s until an alert dialog exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.recordingError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the label is back to start_mic, offering to start again.
        assertEquals(main.getString(R.string.start_mic), mic.getText().toString());
    }

    void openMusicWith(String[][] these) throws Exception {
        // Restored in finally so later tests, and a failing openMusic, leave the three songs in
        // place; this relies on the app having queried the provider during openMusic.
        String[][] all = songs;
        songs = these;
        try {
            openMusic();
        } finally {
            songs = all;
        }
    }

    @Test
    public void noSongsSaysNoMusic() throws Exception {
        openMusicWith(new String[0][]);
        // With an empty store, play shows the noMusic toast and the play image stays on its begin
        // selector.
        view(R.id.imageView_play).performClick();
        assertEquals(main.getString(R.string.noMusic), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.music_begin_selector,
                shadowOf(((ImageView) view(R.id.imageView_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLoneSongThatEndsStartsAgainFromItsStart() throws Exception {
        // One song only: 119 s in the wheel passes 350, about 357 of 360, and 2 more seconds pass
        // the 120 s end.
        openMusicWith(new String[][]{songs[0]});
        view(R.id.imageView_play).performClick();
        idle(119000);
        waitFor(() -> progress() > 350);
        idle(2000);   // ends
        idle(500);
        // Starting the same song again from its start brings the wheel back under 10.
        waitFor(() -> progress() < 10);
        assertTrue(progress() < 10);
    }

    @Test
    public void musicListTapPlaysSwipeDeletes() throws Exception {
        openMusic();
        // The right bar button starts Activity_MusicSelect; Robolectric only records the intent,
        // so the test builds that activity itself from it.
        main.findViewById(R.id.bar_right_button).performClick();
        Activity_MusicSelect select = Robolectric.buildActivity(Activity_MusicSelect.class,
                shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        idle(100);
        ListView list = select.findViewById(R.id.listView_music_list);
        View row = list.getChildAt(2);
        // A tap near the left of row 2 plays its song, Three, in the main activity.
        tap(list, 10, row.getTop() + 5);
        idle(200);
        assertEquals("Three", title());
        // A swipe on row 0: down 10 px from the right edge, ten moves of 30 px left, up 310 px
        // from the edge, a 300 px drag.
        float y = list.getChildAt(0).getTop() + 5, w = list.getWidth();
        touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
        for (int i = 1; i <= 10; i++) touch(list, MotionEvent.ACTION_MOVE, w - 10 - 30 * i, y);
        touch(list, MotionEvent.ACTION_UP, w - 310, y);
        idle(500);
        // Only after this tap near the right end of the swiped row is One gone, from both State's
        // shared song list and the list view, leaving Two first.
        tap(list, w - 20, y);
        idle(500);
        assertEquals(2, State.getState().getSongList().size());
        assertEquals("Two", State.getState().getSongList().get(0).getTitle());
        assertEquals(2, list.getCount());
    }

    /** Bins 1..n/32 make red, to n/8 green, the rest blue: the loudest of each, times 255/128. */
    @Test
    public void fftColourRule() {
        // One-element arrays let the anonymous listener hand back the colour and bytes it
        // receives.
        int[] got = new int[1];
        byte[][] bytes = new byte[1][];
        // A bare Activity serves only as the view's Context.
        VisualizerView v = new VisualizerView(Robolectric.buildActivity(android.app.Activity.class).get());
        v.setDataListener(new VisualizerView.AudioDataListener() {
            public void onWaveFormDataCapture(byte[] b) {}
            public void onFFTDataCapture(int c, byte[] b) { got[0] = c; bytes[0] = b; }
        });
        byte[] fft = new byte[1024];
        fft[0] = fft[1] = 127;            // DC and Nyquist count for nothing
        // 64 × 255 / 128 = 127.5, kept as 127.
        fft[2 * 3] = 64;                  // bin 3: red 127
        // An imaginary part of -128 gives magnitude 128, and 128 × 255 / 128 = 255 beats bin 3 as
        // the loudest red bin.
        fft[2 * 15 + 1] = -128;           // bin 15, last red one: red 255 wins
        // 32 × 255 / 128 = 63.75, kept as 63.
        fft[2 * 16] = 32;                 // bin 16: green 63
        fft[2 * 200] = 30;                // bin 200: magnitude 50, blue 99
        // Real 30 and imaginary 40 give √(900 + 1600) = 50, and 50 × 255 / 128 = 99.6, kept as 99.
        fft[2 * 200 + 1] = 40;
        v.updateVisualizerFFT(fft);
        assertEquals(Color.rgb(255, 63, 99), got[0]);
        // The listener also gets the three channels as bytes, so 255 reads as -1.
        assertArrayEquals(new byte[]{-1, 63, 99}, bytes[0]);
    }
}
