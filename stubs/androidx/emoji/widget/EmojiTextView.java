/*
 * Replacement for androidx.emoji (1.x), which is not served here: a TextView that hands its text on to
 * the served androidx.emoji2 helper, which draws emoji through EmojiCompat.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public class EmojiTextView extends TextView {

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EmojiTextViewHelper emojiHelper = new EmojiTextViewHelper(this);
        emojiHelper.updateTransformationMethod();
        setFilters(emojiHelper.getFilters(getFilters()));
    }
}
