/*
 * Turns bracketed tokens such as "[smile]" in text into inline emoji images, for showing in a
 * TextView or inserting into an EditText. A lazily built list pairs each emoji image resource with
 * its token text. Each regex match is compared against that list and, on a hit, covered by an
 * ImageSpan drawn from a bitmap that is decoded once per token and kept in a static map.
 * getInstance runs the constructor, which builds both the list and that bitmap map; the
 * span-building methods read both.
 */
package com.mimelor.lolly.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.jsonbean.Emoji;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

    /**
     * Shared by all callers. It is filled on first need from the application context or, inside
     * handlerEmojiText, from the passed context.
     */
    private static ArrayList<Emoji> emojiList;

    public ArrayList<Emoji> getEmojiList() {
        if (emojiList == null) {
            emojiList = generateEmojis(MyApplication.getInstance());
        }
        return emojiList;
    }

    private static EmojiUtil emojiUtil;

    public static EmojiUtil getInstance() {
        if (emojiUtil == null) {
            emojiUtil = new EmojiUtil();
        }
        return emojiUtil;
    }

    private EmojiUtil() {
        getEmojiList();
        emojiBitMapMap = new HashMap<>();
    }

    /**
     * Pairs the two resource arrays by index: entry i of EmojiResArray gives the image and entry i
     * of EmojiTextArray gives its token, so the text array must be at least as long as the
     * resource array. An entry that is not a resource reference gets id -1.
     */
    private ArrayList<Emoji> generateEmojis(Context context) {
        String[] emojiTextArray;
        int[] emojiResIds;
        TypedArray array = context.getResources().obtainTypedArray(R.array.EmojiResArray);
        emojiResIds = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            emojiResIds[i] = array.getResourceId(i, -1);
        }
        // The ids are copied into the int array first because a TypedArray may not be read after
        // it is recycled.
        array.recycle();
        emojiTextArray = context.getResources().getStringArray(R.array.EmojiTextArray);
        ArrayList<Emoji> list = new ArrayList<Emoji>();
        for (int i = 0; i < emojiResIds.length; i++) {
            Emoji emoji = new Emoji();
            emoji.setImageUri(emojiResIds[i]);
            emoji.setContent(emojiTextArray[i]);
            list.add(emoji);
        }
        return list;
    }

    /**
     * 替换表情处理文本 公用
     *
     * @param tv -widthTV控件
     * @param s  -String
     */
    public void handlerEmojiText(Context context, TextView tv, String s) {
        // Passing 0 selects the default emoji size from resources.
        tv.setText(handlerEmojiText(context, 0, s));
    }

    /**
     * 替换表情处理文本 公用
     *
     * @param tv -widthTV控件
     * @param s  -String
     */
    public void handlerEmojiText(Context context, int emojiSize, TextView tv, String s) {
        tv.setText(handlerEmojiText(context, emojiSize, s));
    }

    /**
     * 替换表情处理文本 公用 分工具类
     *
     * @param emojiSize -表情大小
     * @param s       -String
     */
    public SpannableString handlerEmojiText(Context context, int emojiSize, String s) {
        SpannableString ss;
        if (TextUtils.isEmpty(s)) {
            ss = new SpannableString("");
        } else {
            ss = new SpannableString(s);
            // Matches brackets around one or more non-whitespace characters, shortest first. In "a
            // [smile][cry]" it finds "[smile]" and then "[cry]", while "[a b]" is not matched.
            String regex = "\\[(\\S+?)\\]";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(s);

            // Zero means use the default size from R.dimen.emoji_width, which is in pixels too.
            if (emojiSize == 0) {
                emojiSize = context.getResources().getDimensionPixelSize(R.dimen.emoji_width);
            }
            int height = emojiSize;
            while (m.find()) {
                if (emojiList == null) {
                    emojiList = generateEmojis(context);
                }
                Iterator<Emoji> it = emojiList.iterator();
                String tempText = m.group();
                // Linear search: the first emoji whose token equals the whole match, brackets
                // included, wins. A match with no equal token stays plain text.
                while (it.hasNext()) {
                    Emoji bean = it.next();
                    if (tempText.equals(bean.getContent())) {
                        int width = emojiSize;
                        // The bitmap keeps its decoded size; only the drawable bounds below scale
                        // it on screen.
                        Bitmap b = decodeSampledBitmapFromResource(context.getResources(), bean.getContent(), bean.getImageUri());
                        Drawable drawable = new BitmapDrawable(context.getResources(), b);
                        // Bounds are square: width and height are both emojiSize, used directly as
                        // pixels.
                        drawable.setBounds(0, 0, width, height);
                        ImageSpan span = new ImageSpan(drawable);
                        // EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of the token
                        // out of the image span.
                        ss.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
        }
        return ss;
    }

    /**
     * 向编辑框追加表情 公用
     *
     * @param et -widthET控件
     * @throws IOException
     */
    public void appendEmojiText(Context context, EditText et, int emojiSize, String msgString) throws IOException {

        // Same matching as handlerEmojiText, but emojiSize is used as given with no default for 0,
        // and the spanned result is inserted into the EditText rather than returned.
        SpannableStringBuilder ssb = new SpannableStringBuilder(msgString);
        String regex = "\\[(\\S+?)\\]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(msgString);
        int height = emojiSize;
        while (m.find()) {
            Iterator<Emoji> it = emojiList.iterator();
            String tempText = m.group();
            while (it.hasNext()) {
                Emoji bean = it.next();
                if (tempText.equals(bean.getContent())) {
                    int width = emojiSize;
                    Bitmap b = decodeSampledBitmapFromResource(context.getResources(), bean.getContent(), bean.getImageUri());
                    Drawable drawable = new BitmapDrawable(context.getResources(), b);
                    drawable.setBounds(0, 0, width, height);
                    ImageSpan span = new ImageSpan(drawable);
                    ssb.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        EmojiUtil.appendEditText(et, ssb);
    }


    /**
     * 在光标处插入文本,光标无效或位于末尾时追加到结尾 公用
     *
     * @param et
     * @param text
     */
    public static void appendEditText(EditText et, CharSequence text) {
        // Selection start is -1 when the field has no cursor. That case and a cursor at the end
        // both append; any other position inserts there and pushes later text right.
        int index = et.getSelectionStart();
        Editable edit = et.getEditableText();
        if (index < 0 || index >= edit.length()) {
            edit.append(text);
        } else {
            edit.insert(index, text);
        }
    }

    /**
     * 处理图片 公用,按key缓存
     *
     * @param res
     * @param key
     * @param resId
     * @return
     */
    private Bitmap decodeSampledBitmapFromResource(Resources res, String key, int resId) {
        Bitmap bitmap;
        // The cache key is the token text, not the resource id, so every span for one token shares
        // a single Bitmap object.
        if (emojiBitMapMap.containsKey(key)) {
            bitmap = emojiBitMapMap.get(key);
        } else {
            // Empty options mean no subsampling is requested.
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeResource(res, resId, options);
            emojiBitMapMap.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Maps token text to its decoded bitmap. It is created in the constructor, so it is null until
     * getInstance has run once.
     */
    private static Map<String, Bitmap> emojiBitMapMap;

    /**
     * 取得字高
     */
    public int getFontHeight(TextView textView) {
        // Gives the line height from font metrics at the view's text size, rounded up; for
        // example, top -20.3 and bottom 5.2 give ceil(25.5) = 26 pixels. Only the size is set on
        // this new Paint, so the view's typeface is not taken into account.
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }
}
