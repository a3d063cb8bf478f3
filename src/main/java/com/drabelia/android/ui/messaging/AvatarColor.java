package com.drabelia.android.ui.messaging;

/**
 * Picks the background colour of a contact's avatar. The same name always gets the same colour.
 */
public class AvatarColor {
    private static final int[] COLORS = {
            0xFFE53935, // red
            0xFFD81B60, // pink
            0xFF8E24AA, // purple
            0xFF5E35B1, // deep purple
            0xFF3949AB, // indigo
            0xFF1E88E5, // blue
            0xFF039BE5, // light blue
            0xFF00ACC1, // cyan
            0xFF00897B, // teal
            0xFF43A047, // green
            0xFF7CB342, // light green
            0xFFF4511E, // deep orange
            0xFF6D4C41, // brown
            0xFF546E7A, // blue grey
    };

    public static int forName(String name) {
        if (name == null) {
            return COLORS[0];
        }
        int hash = name.trim().toLowerCase().hashCode();
        return COLORS[Math.abs(hash % COLORS.length)];
    }
}
