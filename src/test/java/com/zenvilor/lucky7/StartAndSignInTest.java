package com.zenvilor.lucky7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartAndSignInTest extends AppTestBase {

    @Test
    public void freshLaunchSignsInAndOpensPosOnTheDraw() throws Exception {
        launch();
        SelectDate selectDate = signIn("agent1", "pass1");
        assertEquals(1, rows("SELECT * FROM session").size());
        assertEquals(100, rows("SELECT * FROM products").size());
        chooseDraw(selectDate, day(1), "am");
        POS pos = follow(POS.class);
        String shown = texts(((android.support.design.widget.NavigationView) pos.findViewById(R.id.nav_view)).getHeaderView(0));
        assertTrue(shown, shown.contains("Aung Aung"));
        assertTrue(shown, shown.contains("Maximum Limit: 100,000 Kyat"));
    }
}
