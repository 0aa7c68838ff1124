package br.com.mineto.webviewpoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PitchViewTest {
    private static final String[] CODED = {
            "GK · Rafael", "ZAG · Bruno", "ld · Caio", "D · Davi", "VOL · Enzo", "MC · Fabio",
            "XYZ · Gil", "Sem Codigo", "CA · Hugo", "PE · Igor", "F · Joao"
    };
    private static final String BY_POSITION = "[[0], [1, 2, 3], [4, 5], [6, 7], [8, 9, 10]]";

    private static String rows(String[] names, String formation) throws Exception {
        Method lines = PitchView.class.getDeclaredMethod("lines", String[].class, String.class);
        lines.setAccessible(true);
        return lines.invoke(null, names, formation).toString();
    }

    @Test
    public void aUsableFormationPlacesTheGoalkeeperThenItsLines() throws Exception {
        assertEquals("[[0], [1, 2, 3, 4], [5, 6, 7], [8, 9, 10]]", rows(CODED, "4-3-3"));
        assertEquals("[[0], [1, 2, 3, 4], [5, 6], [7, 8, 9], [10]]", rows(CODED, " 4–2–3–1 "));
        assertEquals("[[0], [1, 2, 3, 4, 5, 6, 7, 8, 9], [10]]", rows(CODED, "9-1"));
    }

    @Test
    public void withoutAUsableFormationPlayersAreGroupedByPositionCode() throws Exception {
        for (String formation : new String[]{null, "4-4-3", "10", "1-1-1-1-1-1-4", "4-0-3-3", "4-x-3", ""}) {
            assertEquals(formation, BY_POSITION, rows(CODED, formation));
        }
        String[] ten = java.util.Arrays.copyOf(CODED, 10);
        assertEquals("[[0], [1, 2, 3], [4, 5], [6, 7], [8, 9]]", rows(ten, "4-3-3"));
        assertEquals("[[0, 1]]", rows(new String[]{"Ana", "Bia"}, null));
    }

    @Test
    public void namesAreShortenedKeepingParticlesAndGiveInitials() {
        assertEquals("de Lima", PitchView.shortName("Ana de Lima"));
        assertEquals("de la Cruz", PitchView.shortName("Pedro Henrique de la Cruz"));
        assertEquals("Souza", PitchView.shortName("de Souza"));
        assertEquals("Lima", PitchView.shortName("Joao dos Santos Lima"));
        assertEquals("Pelé", PitchView.shortName("  Pelé "));
        assertEquals("", PitchView.shortName("   "));
        assertEquals("AL", PitchView.initials("ana de lima"));
        assertEquals("P", PitchView.initials(" pelé "));
        assertEquals("", PitchView.initials(" "));
    }

    @Test
    public void lightColoursAreToldFromDarkOnesByLuma() {
        assertTrue(PitchView.isLight(0xFFF2C230));
        assertTrue(PitchView.isLight(0x00FFFFFF));
        assertTrue(PitchView.isLight(0xFF9A9A9A));
        assertFalse(PitchView.isLight(0xFF999999));
        assertFalse(PitchView.isLight(0xFF1F6A3C));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xhdpi")
    public void playersAreDrawnInTeamColoursWithAContrastingRingAndTheirBadges() {
        PitchView.Mark[] marks = new PitchView.Mark[11];
        for (int i = 0; i < marks.length; i++) marks[i] = new PitchView.Mark();
        marks[0].red = 1;
        marks[0].yellow = 1;
        marks[1].yellow = 1;
        marks[1].goals = 2;
        marks[1].ownGoals = 1;
        marks[2].ownGoals = 1;
        marks[3].subbedOut = true;
        marks[4].assists = 2;
        String[] away = {"GK · Marcos"};
        PitchView pitch = new PitchView(RuntimeEnvironment.getApplication(), null, null);
        pitch.setTeams(CODED, "4-3-3", 0xFF1E4FA3, 0xFFFFFFFF, marks, null,
                away, null, 0xFFF2C230, 0xFF1B1B1B, null, new String[] {"https://example.com/gk.png"});
        Bitmap bitmap = Screens.draw(pitch, 400, 0);
        assertEquals(568, bitmap.getHeight());

        // Home row 1 holds four players at x 0.185, 0.395, 0.605 and 0.815 of the width; the disc
        // radius is 30 px at this density and the badges sit 22 px from its centre.
        int gkX = 200, gkY = 44, rowY = 110;
        assertEquals(0xFF1E4FA3, bitmap.getPixel(gkX + 26, gkY));
        assertTrue(PitchView.isLight(bitmap.getPixel(gkX + 30, gkY)));
        assertEquals(0xFFFF3B30, bitmap.getPixel(gkX + 22, gkY - 22));
        assertEquals(0xFFFFD60A, bitmap.getPixel(74 + 22, rowY - 22));
        assertEquals(0xFF1B1B1B, bitmap.getPixel(74 + 22, rowY + 22));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(158 + 22, rowY + 22));
        assertEquals(0xFFFF3B30, bitmap.getPixel(242 - 22, rowY - 22 - 9));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(326 - 22, rowY + 22));
        // No mark, no badge: the corner shows the ring over the grass.
        assertFalse(bitmap.getPixel(200 + 22, 176 - 22) == 0xFFFF3B30);

        // The light away colour gets a dark ring.
        int awayY = 568 - 44;
        assertEquals(0xFFF2C230, bitmap.getPixel(gkX + 26, awayY));
        assertFalse(PitchView.isLight(bitmap.getPixel(gkX + 30, awayY)));

        // The home goalkeeper has no photo and shows initials in the home text colour; the away
        // one has a photo address and shows the silhouette, with no away text colour on the disc.
        int homeInk = 0, awayInk = 0;
        for (int x = gkX - 20; x <= gkX + 20; x++) {
            for (int y = -20; y <= 20; y++) {
                if (bitmap.getPixel(x, gkY + y) == 0xFFFFFFFF) homeInk++;
                if (bitmap.getPixel(x, awayY + y) == 0xFF1B1B1B) awayInk++;
            }
        }
        assertTrue(homeInk > 10);
        assertEquals(0, awayInk);
    }
}
