package br.com.mineto.webviewpoc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fotos de atletas sob demanda, para preencher as bolhas da formacao. Somente URLs
 * dos hosts de imagem conhecidos sao carregadas.
 *
 * O placeholder da fonte e guardado separadamente das falhas; placeholder nao e
 * gravado em disco/RAM. Falhas transitorias podem ser tentadas novamente apos
 * uma janela curta, evitando ocultar permanentemente uma foto valida.
 * Cache: memoria (LRU) + disco (cache dir). Decodificacao off-main-thread.
 */
final class PlayerPhotos {

    /**
     * Matched by prefix in hostOf. Order matters: fileFor gives files from HOSTS[0] no name prefix
     * and files from any other host "s365_".
     */
    private static final String[] HOSTS = {
        "https://images.onefootball.com/",
        "https://imagecache.365scores.com/"
    };

    // Imagem generica que a fonte devolve quando nao ha foto do atleta.
    private static final String PLACEHOLDER_MD5 = "f62033b0df7afba0278a7d9a10c06df7";
    /**
     * Byte length of the placeholder file. Only data of exactly this length is hashed in
     * isPlaceholder.
     */
    private static final int PLACEHOLDER_SIZE = 6004;

    /**
     * Trimming starts only above 50 MiB and deletes down to 35 MiB, so each trim frees at least 15
     * MiB instead of running on every small overflow.
     */
    private static final long DISK_LIMIT = 50L * 1024 * 1024;
    private static final long DISK_TARGET = 35L * 1024 * 1024;
    /**
     * After a failed load, get returns null for this URL for 60 s and then queues it again.
     */
    private static final long RETRY_AFTER_MS = 60_000;

    private static File cacheDir;

    /**
     * The budget counts bitmap bytes, not entries. A 200x200 ARGB_8888 bitmap counts 160,000
     * bytes, so about 78 of them fit in 12 MiB.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(12 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * These are plain collections. load changes them only inside the block posted to MAIN, so get
     * must also run on the main thread.
     */
    private static final Map<String, Set<Runnable>> WAITING = new HashMap<>();
    private static final Map<String, Long> FAILED = new HashMap<>(); // timestamp da ultima falha
    private static final Set<String> LOADING = new HashSet<>();
    /**
     * URLs that returned the placeholder. They are never requested again while the process lives.
     */
    private static final Set<String> NO_PHOTO = new HashSet<>();

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // Download em segundo plano para pre-aquecer o cache de disco,
    // com threads de prioridade minima para nao disputar CPU com a tela principal.
    private static final ExecutorService PREFETCH = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "photo-prefetch");
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });
    private static final AtomicInteger PREFETCH_LEFT = new AtomicInteger();

    private PlayerPhotos() {
    }

    /** Define a pasta de cache e limpa excessos antigos em segundo plano. Idempotente. */
    static void init(Context context) {
        // The first context wins. Later calls change nothing.
        if (cacheDir != null) return;
        cacheDir = new File(context.getCacheDir(), "players");
        //noinspection ResultOfMethodCallIgnored
        cacheDir.mkdirs();
        POOL.execute(PlayerPhotos::trimDiskCache);
    }

    private static void trimDiskCache() {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File file : files) total += file.length();
        if (total <= DISK_LIMIT) return;
        // Oldest lastModified goes first. load touches the file time on every disk hit, so
        // recently shown photos survive.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            if (total <= DISK_TARGET) break;
            long length = file.length();
            // The total drops only for files that were really deleted.
            if (file.delete()) total -= length;
        }
    }

    /**
     * Bitmap se ja estiver em memoria, senao null e enfileira o download; {@code onLoaded}
     * roda na thread principal quando a foto chegar, para a view redesenhar.
     */
    static Bitmap get(String url, Runnable onLoaded) {
        if (hostOf(url) == null || NO_PHOTO.contains(url)) return null;
        Bitmap cached = MEMORY.get(url);
        if (cached != null) return cached;
        Long failedAt = FAILED.get(url);
        // Inside the retry window the callback is not recorded. The caller must call get again
        // after the window to get the photo.
        if (failedAt != null && System.currentTimeMillis() - failedAt < RETRY_AFTER_MS) return null;
        Set<Runnable> waiters = WAITING.get(url);
        if (waiters == null) {
            waiters = new LinkedHashSet<>();
            WAITING.put(url, waiters);
        }
        // LinkedHashSet drops a repeated Runnable and keeps call order.
        if (onLoaded != null) waiters.add(onLoaded);
        // add returns false while a load for this URL is in flight, so there is only one download
        // per URL.
        if (LOADING.add(url)) POOL.execute(() -> load(url));
        return null;
    }

    /** Fonte conhecida da URL; esta classe desenha somente fotos dos hosts mapeados. */
    private static String hostOf(String url) {
        if (url == null) return null;
        for (String host : HOSTS) if (url.startsWith(host)) return host;
        return null;
    }

    private static void load(String url) {
        Bitmap bitmap = null;
        boolean placeholder = false;
        try {
            File file = fileFor(url);
            byte[] data = null;
            // An empty cache file counts as missing and is downloaded again.
            if (file.isFile() && file.length() > 0) {
                data = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(data);
                }
            }
            boolean fromDisk = data != null;
            // Bytes that came from disk are not written back below.
            if (fromDisk) file.setLastModified(System.currentTimeMillis()); // marca uso -> LRU do disco
            if (data == null) data = download(url);
            placeholder = isPlaceholder(data);
            if (!placeholder) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Disk bytes that don't decode are deleted, so the retry after the window
                // downloads the photo again.
                if (bitmap == null && fromDisk) file.delete();
                // Only network bytes that decoded to a bitmap are written, through a temp file and
                // a rename as in saveAhead, so undecodable or half-written data never reaches the
                // disk cache.
                if (bitmap != null && !fromDisk) {
                    File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".part");
                    try (FileOutputStream out = new FileOutputStream(tmp)) {
                        out.write(data);
                    }
                    if (!tmp.renameTo(file)) tmp.delete();
                }
            }
        } catch (Exception ignored) {
            // sem foto / sem rede -> fica a silhueta generica (e retenta depois da janela).
        }
        final Bitmap result = bitmap;
        final boolean noPhoto = placeholder;
        MAIN.post(() -> {
            LOADING.remove(url);
            Set<Runnable> waiters = WAITING.remove(url);
            // Waiters still run so the view redraws. get then returns null and the silhouette is
            // drawn.
            if (noPhoto) {
                NO_PHOTO.add(url);
                if (waiters != null) for (Runnable runnable : waiters) runnable.run();
                return;
            }
            // The failure is recorded and the waiters are dropped without running.
            if (result == null) {
                FAILED.put(url, System.currentTimeMillis());
                return;
            }
            MEMORY.put(url, result);
            if (waiters != null) for (Runnable runnable : waiters) runnable.run();
        });
    }

    private static File fileFor(String url) {
        String host = hostOf(url);
        // Example: HOSTS[1] + "a/b.png" becomes "s365_a_b_png". Every non-alphanumeric character
        // becomes '_'.
        String prefix = host.equals(HOSTS[0]) ? "" : "s365_";
        return new File(cacheDir, prefix + url.substring(host.length()).replaceAll("[^A-Za-z0-9]", "_"));
    }

    /**
     * Pre-baixa em segundo plano as fotos ainda nao cacheadas de uma formacao.
     * Nao cria bitmaps nem toca a memoria: so garante o arquivo em disco para um
     * {@link #get} futuro.
     * Ignora o que ja esta em disco e nao fura a fila enquanto uma leva ainda roda.
     */
    static void prefetch(List<String> urls) {
        // Only one batch at a time. A call made while any task of the previous batch remains is
        // ignored, not queued.
        if (cacheDir == null || PREFETCH_LEFT.get() > 0) return;
        List<String> pending = new ArrayList<>();
        for (String url : urls) {
            if (hostOf(url) == null) continue;
            File file = fileFor(url);
            if (file.isFile() && file.length() > 0) continue;
            pending.add(url);
        }
        if (pending.isEmpty()) return;
        PREFETCH_LEFT.set(pending.size());
        for (String url : pending) {
            PREFETCH.execute(() -> {
                try {
                    saveAhead(url);
                } finally {
                    // The last task of the batch trims the disk, whether or not its download
                    // succeeded.
                    if (PREFETCH_LEFT.decrementAndGet() == 0) trimDiskCache();
                }
            });
        }
    }

    /** Baixa para o cache sem decodificar (evita alocar Bitmap nas threads de fundo). */
    private static void saveAhead(String url) {
        File file = fileFor(url);
        if (file.isFile() && file.length() > 0) return; // ja cacheada (alguem rodou primeiro)
        try {
            byte[] data = download(url);
            if (data.length == 0 || isPlaceholder(data)) return;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds); // valida sem alocar pixels
            if (bounds.outWidth <= 0) return; // nao e uma imagem valida
            // The write goes to a per-thread temp name and then a rename, so load never reads a
            // half-written cache file.
            File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".part");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(data);
            }
            // If the rename fails, the temp file is removed and nothing is cached.
            if (!tmp.renameTo(file)) tmp.delete();
        } catch (Exception ignored) {
            // prefetch e best-effort: falha de rede nao atrapalha a tela principal.
        }
    }

    /** Confere o MD5 (so computa o hash quando o tamanho bate com o do marcador). */
    private static boolean isPlaceholder(byte[] data) {
        if (data == null || data.length != PLACEHOLDER_SIZE) return false;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Lowercase hex, to match PLACEHOLDER_MD5.
                hex.append(String.format("%02x", b));
            }
            return PLACEHOLDER_MD5.contentEquals(hex);
        } catch (NoSuchAlgorithmException ignored) {
            return false;
        }
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Timeouts of 5 s to connect and 8 s per read. HTTP error statuses throw from
            // getInputStream and count as failures.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            try (InputStream in = connection.getInputStream();
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Desenha a foto recortada em circulo. Sem foto, desenha a silhueta padrao.
     */
    static void draw(Canvas canvas, float cx, float cy, float radius, String url,
                     Runnable onLoaded, Paint paint) {
        Bitmap bitmap = get(url, onLoaded);
        if (bitmap == null) {
            drawDefault(canvas, cx, cy, radius, paint);
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Cobre o circulo (cover), com a imagem centralizada.
        float scale = (radius * 2f) / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
                cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
        // Clear the shader so the shared paint does not carry this bitmap into later draws.
        paint.setShader(null);
    }

    /** Silhueta generica: circulo claro, cabeca cinza e busto cinza cortado pelo circulo. */
    static void drawDefault(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setColor(0xFFF1F3F4);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(0xFF8E9094);
        canvas.drawCircle(cx, cy - radius * 0.16f, radius * 0.4f, paint);

        Path torso = new Path();
        torso.addOval(new RectF(cx - radius * 0.8f, cy + radius * 0.34f,
                cx + radius * 0.8f, cy + radius * 1.7f), Path.Direction.CW);
        Path clip = new Path();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // The oval reaches 1.7 radius below the centre. The intersection cuts it to the circle's
        // edge.
        torso.op(clip, Path.Op.INTERSECT); // so a parte que fica dentro do circulo
        canvas.drawPath(torso, paint);
    }
}
