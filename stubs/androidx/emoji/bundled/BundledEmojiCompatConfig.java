/*
 * Replacement for androidx.emoji (1.x), which is not served here: loads the bundled emoji font from
 * the assets through the served androidx.emoji2. The font itself is not served either, so the load
 * fails, EmojiCompat reports it, and text stays as it is.
 */
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompat.MetadataRepoLoader;
import androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback;
import androidx.emoji2.text.MetadataRepo;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    private static final String FONT_NAME = "NotoColorEmojiCompat.ttf";

    public BundledEmojiCompatConfig(final Context context) {
        super(new MetadataRepoLoader() {
            @Override
            public void load(MetadataRepoLoaderCallback loaderCallback) {
                try {
                    loaderCallback.onLoaded(MetadataRepo.create(context.getAssets(), FONT_NAME));
                } catch (Throwable t) {
                    loaderCallback.onFailed(t);
                }
            }
        });
    }
}
