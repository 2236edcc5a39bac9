/*
 * Replacement for androidx.emoji (1.x), which is not served here: the members that the app calls,
 * handing on to the served androidx.emoji2, which does the work.
 */
package androidx.emoji.text;

public class EmojiCompat {

    private EmojiCompat() {
    }

    /**
     * Returns emoji2's instance, not androidx.emoji's.
     */
    public static androidx.emoji2.text.EmojiCompat init(Config config) {
        return androidx.emoji2.text.EmojiCompat.init(config);
    }

    public abstract static class Config extends androidx.emoji2.text.EmojiCompat.Config {
        protected Config(androidx.emoji2.text.EmojiCompat.MetadataRepoLoader metadataLoader) {
            super(metadataLoader);
        }
    }
}
