package br.com.mineto.webviewpoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app as its users run it: MainActivity started in its host, talking to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Screens.waitUntil(() -> !Screens.find(screen, PitchView.class).isEmpty());
        return activity;
    }

    private static List<String> texts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : Screens.find(activity.getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static void clickAccount(MainActivity activity) {
        List<ImageButton> buttons = Screens.find(activity.getWindow().getDecorView(), ImageButton.class);
        buttons.get(0).performClick();
    }

    @Test
    public void resourcesComeFromTheLinkedApk() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals("Partida ao vivo", activity.getString(R.string.app_name));
        assertTrue(activity.getString(R.string.default_web_client_id).endsWith(".apps.googleusercontent.com"));
    }

    @Test
    public void startShowsTheMatchWithMarksEventsAndPrefetchedPhotos() throws Exception {
        MainActivity activity = start();
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.find(screen, ShimmerLayout.class).isEmpty());
        List<String> texts = texts(activity);
        assertTrue(texts.contains("Rio Azul x Serra Dourada"));
        assertTrue(texts.contains("12'  Diego van Dijk"));
        assertEquals(11, Screens.find(screen, EventIconView.class).size());
        // One avatar per event row; signed out, the top bar has none.
        assertEquals(11, Screens.find(screen, AvatarView.class).size());

        PitchView pitch = Screens.find(screen, PitchView.class).get(0);
        List<?> home = (List<?>) Screens.field(pitch, "home");
        List<?> away = (List<?>) Screens.field(pitch, "away");
        assertEquals(11, home.size());
        assertEquals(11, away.size());
        int goals = 0, assists = 0, subbedOut = 0, red = 0, ownGoals = 0;
        for (Object marker : away) {
            PitchView.Mark mark = (PitchView.Mark) Screens.field(marker, "mark");
            ownGoals += mark.ownGoals;
            red += mark.red;
            subbedOut += mark.subbedOut ? 1 : 0;
        }
        for (Object marker : home) {
            PitchView.Mark mark = (PitchView.Mark) Screens.field(marker, "mark");
            goals = Math.max(goals, mark.goals);
            assists += mark.assists;
        }
        assertEquals(2, goals);
        assertEquals(2, assists);
        assertEquals(1, ownGoals);
        assertEquals(1, red);
        assertEquals(1, subbedOut);

        // The 18 photos of both line-ups reach the disk cache ahead of any draw.
        File dir = (File) Screens.field(PlayerPhotos.class, "cacheDir");
        Screens.waitUntil(() -> dir.list((d, name) -> name.endsWith("_png")).length >= 18);
    }

    @Test
    public void aFailureShowsAShortMessageAndRefreshShowsTheSkeletonWhileItTriesAgain() throws Exception {
        MainActivity activity = start();
        View screen = activity.getWindow().getDecorView();
        ImageButton refresh = Screens.find(screen, ImageButton.class).get(1);
        Field account = MainActivity.class.getDeclaredField("account");
        account.setAccessible(true);
        Object working = account.get(activity);

        account.set(activity, new FutAccount(BuildConfig.API_URL + "/missing"));
        refresh.performClick();
        Screens.waitUntil(() -> Screens.find(screen, ShimmerLayout.class).isEmpty());
        assertTrue(Screens.find(screen, PitchView.class).isEmpty());
        assertTrue(texts(activity).toString().contains("(not_found)"));
        account.set(activity, new FutAccount("https://localhost:1"));
        refresh.performClick();
        Screens.waitUntil(() -> texts(activity).toString().contains("(sem conexão)"));

        account.set(activity, working);
        refresh.performClick();
        assertEquals(1, Screens.find(screen, ShimmerLayout.class).size());
        Screens.waitUntil(() -> !Screens.find(screen, PitchView.class).isEmpty());
        assertTrue(Screens.find(screen, ShimmerLayout.class).isEmpty());
    }

    @Test
    public void signInShowsTheUserAndLoadsWithTheTokenThenSignOutGoesBack() throws Exception {
        AccountManager accounts = AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication());
        Account account = new Account("ana@example.com", "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "name", "Ana de Lima");
        accounts.setUserData(account, "photo", "https://lh3.example/ana=s96-c");
        MainActivity activity = start();

        clickAccount(activity);
        Screens.waitUntil(() -> texts(activity).contains("Ana de Lima"));
        FutAccount futAccount = (FutAccount) Screens.field(activity, "account");
        assertEquals("ana@example.com", futAccount.email());
        assertEquals("https://lh3.example/ana=s256-c", futAccount.photoUrl());
        // Loaded again with the token: the server accepts it and the match shows.
        Screens.waitUntil(() -> !Screens.find(activity.getWindow().getDecorView(), PitchView.class).isEmpty());
        assertEquals(12, Screens.find(activity.getWindow().getDecorView(), AvatarView.class).size());

        clickAccount(activity);
        assertFalse(futAccount.isSignedIn());
        assertFalse(texts(activity).contains("Ana de Lima"));
        Screens.waitUntil(() -> !Screens.find(activity.getWindow().getDecorView(), PitchView.class).isEmpty());
    }

    @Test
    public void signInWithoutAGoogleAccountShowsItsMessage() throws Exception {
        MainActivity activity = start();
        clickAccount(activity);
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nenhuma conta Google encontrada neste celular.", ShadowToast.getTextOfLatestToast());
        assertFalse(((FutAccount) Screens.field(activity, "account")).isSignedIn());
    }
}
