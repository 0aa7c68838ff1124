package br.com.mineto.webviewpoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Photos from the stand-in image hosts; the server answers a .png path and gives 404 for any other. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerPhotosTest {
    private static final String HOST = "https://images.onefootball.com/";
    private static final String OTHER_HOST = "https://imagecache.365scores.com/";
    /** Each test's own paths, as the caches live as long as the process. */
    private final String run = "t" + System.nanoTime() + "/";
    private final AtomicInteger redraws = new AtomicInteger();
    private final Runnable redraw = redraws::incrementAndGet;
    private File dir;
    private AtomicInteger prefetchLeft;

    @Before
    public void cache() throws Exception {
        PlayerPhotos.init(RuntimeEnvironment.getApplication());
        dir = (File) Screens.field(PlayerPhotos.class, "cacheDir");
        dir.mkdirs();
        prefetchLeft = (AtomicInteger) Screens.field(PlayerPhotos.class, "PREFETCH_LEFT");
        Screens.waitUntil(() -> prefetchLeft.get() == 0);
    }

    private File file(String host, String path) {
        return new File(dir, (host.equals(HOST) ? "" : "s365_") + (run + path).replaceAll("[^A-Za-z0-9]", "_"));
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void onlyTheKnownHostsGivePhotos() throws Exception {
        for (String url : new String[]{"https://example.com/" + run + "a.png", "http://images.onefootball.com/a.png", null, ""}) {
            assertNull(PlayerPhotos.get(url, redraw));
        }
        assertTrue(((Set<?>) Screens.field(PlayerPhotos.class, "LOADING")).isEmpty());
    }

    @Test
    public void aDownloadedPhotoIsDrawnAndKeptInMemoryAndOnDisk() throws Exception {
        String url = HOST + run + "a.png";
        assertNull(PlayerPhotos.get(url, redraw));
        assertNull(PlayerPhotos.get(url, redraw));
        Screens.waitUntil(() -> redraws.get() > 0);
        assertEquals(1, redraws.get());
        Bitmap photo = PlayerPhotos.get(url, null);
        assertNotNull(photo);
        assertSame(photo, PlayerPhotos.get(url, null));
        assertTrue(file(HOST, "a.png").length() > 0);

        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        PlayerPhotos.draw(new Canvas(drawn), 20, 20, 20, url, null, new Paint());
        assertEquals(photo.getPixel(64, 64), drawn.getPixel(20, 20));
    }

    @Test
    public void aPhotoOnDiskIsReadWithoutADownload() throws Exception {
        File file = file(OTHER_HOST, "b.jpg");
        Files.write(file.toPath(), png(0xFF00AA00));
        file.setLastModified(1_000_000L);
        assertNull(PlayerPhotos.get(OTHER_HOST + run + "b.jpg", redraw));
        Screens.waitUntil(() -> redraws.get() > 0);
        assertEquals(0xFF00AA00, PlayerPhotos.get(OTHER_HOST + run + "b.jpg", null).getPixel(0, 0));
        assertTrue(file.lastModified() > 1_000_000L);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void afterAFailureTheRetryWindowHolds() throws Exception {
        String url = HOST + run + "c.jpg";
        Map<String, Long> failed = (Map<String, Long>) Screens.field(PlayerPhotos.class, "FAILED");
        assertNull(PlayerPhotos.get(url, redraw));
        Screens.waitUntil(() -> failed.containsKey(url));
        assertEquals(0, redraws.get());

        // Now the disk has it, but inside the window nothing is loaded.
        Files.write(file(HOST, "c.jpg").toPath(), png(0xFF3366CC));
        assertNull(PlayerPhotos.get(url, redraw));
        assertFalse(((Set<?>) Screens.field(PlayerPhotos.class, "LOADING")).contains(url));

        failed.put(url, failed.get(url) - 61_000);
        assertNull(PlayerPhotos.get(url, redraw));
        Screens.waitUntil(() -> redraws.get() > 0);
        assertNotNull(PlayerPhotos.get(url, null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void prefetchWritesMissingPhotosToDiskAndSkipsCachedOnes() throws Exception {
        File cached = file(HOST, "d.png");
        byte[] old = png(0xFF0000FF);
        Files.write(cached.toPath(), old);
        String missing = OTHER_HOST + run + "e.png";
        PlayerPhotos.prefetch(Arrays.asList(HOST + run + "d.png", missing, "https://example.com/" + run + "f.png"));
        Screens.waitUntil(() -> prefetchLeft.get() == 0);
        assertArrayEquals(old, Files.readAllBytes(cached.toPath()));
        assertTrue(file(OTHER_HOST, "e.png").length() > 0);
        assertNull(((LruCache<String, Bitmap>) Screens.field(PlayerPhotos.class, "MEMORY")).get(missing));
    }

    @Test
    public void theDiskCacheIsTrimmedPastFiftyMebibytesOldestFirst() throws Exception {
        File[] big = new File[6];
        for (int i = 0; i < big.length; i++) {
            big[i] = file(HOST, "big" + i);
            try (RandomAccessFile out = new RandomAccessFile(big[i], "rw")) {
                out.setLength(10 << 20);
            }
            big[i].setLastModified(1_000_000L * (i + 1));
        }
        // The download fails (404), and the batch's last task trims all the same: 60 MiB goes down
        // to 35 MiB or less.
        PlayerPhotos.prefetch(Collections.singletonList(HOST + run + "g.jpg"));
        Screens.waitUntil(() -> prefetchLeft.get() == 0);
        for (int i = 0; i < big.length; i++) {
            assertEquals("file " + i, i >= 3, big[i].exists());
            big[i].delete();
        }
    }
}
