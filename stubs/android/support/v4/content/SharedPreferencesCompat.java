// Stand-in for support-v4's android.support.v4.content.SharedPreferencesCompat: every supported
// platform has SharedPreferences.Editor.apply().
package android.support.v4.content;

import android.content.SharedPreferences;

public final class SharedPreferencesCompat {
    private SharedPreferencesCompat() {
    }

    public static final class EditorCompat {
        private static final EditorCompat INSTANCE = new EditorCompat();

        private EditorCompat() {
        }

        public static EditorCompat getInstance() {
            return INSTANCE;
        }

        /**
         * Only apply() is called. The support library's version falls back to commit() when the
         * editor has no apply().
         */
        public void apply(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }
}
