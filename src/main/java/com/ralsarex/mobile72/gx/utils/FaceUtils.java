/*
 * Maps bracketed text tokens to emoticon drawables and renders them inline in text. A static block
 * pairs FACE_TEXTS with FACE_IMAGE_IDS by index, filling both the ordered FACES list used by the
 * picker grid and FACES_MAP used for parsing. replaceFace scans a string with PATTERN_FACE and,
 * for each token found in the map, lays an ImageSpan built by getImageSpan over it. The install
 * overloads give a FacePanelView, found by id, the face list and a click listener, and
 * toggleFacePanel shows or hides that same view.
 */
package com.ralsarex.mobile72.gx.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.adapter.FaceListAdapter;
import com.ralsarex.mobile72.gx.widget.FacePanelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceUtils {
    /**
     * Entry i here must belong with FACE_TEXTS[i]. Both arrays hold 76 entries, and the static
     * block loops over this array's length, so a shorter FACE_TEXTS would throw
     * ArrayIndexOutOfBoundsException while the class initializes.
     */
    private static final Integer[] FACE_IMAGE_IDS = { R.drawable.new_expression_frame_001, R.drawable.new_expression_frame_002,
            R.drawable.new_expression_frame_003, R.drawable.new_expression_frame_004, R.drawable.new_expression_frame_005,
            R.drawable.new_expression_frame_006, R.drawable.new_expression_frame_007, R.drawable.new_expression_frame_008,
            R.drawable.new_expression_frame_009, R.drawable.new_expression_frame_010, R.drawable.new_expression_frame_011,
            R.drawable.new_expression_frame_012, R.drawable.new_expression_frame_013, R.drawable.new_expression_frame_014,
            R.drawable.new_expression_frame_015, R.drawable.new_expression_frame_016, R.drawable.new_expression_frame_017,
            R.drawable.new_expression_frame_018, R.drawable.new_expression_frame_019, R.drawable.new_expression_frame_020,
            R.drawable.new_expression_frame_021, R.drawable.new_expression_frame_022, R.drawable.new_expression_frame_023,
            R.drawable.new_expression_frame_024, R.drawable.new_expression_frame_025, R.drawable.new_expression_frame_026,
            R.drawable.new_expression_frame_027, R.drawable.new_expression_frame_028, R.drawable.new_expression_frame_029,
            R.drawable.new_expression_frame_030, R.drawable.new_expression_frame_031, R.drawable.new_expression_frame_032,
            R.drawable.new_expression_frame_033, R.drawable.new_expression_frame_034, R.drawable.new_expression_frame_035,
            R.drawable.new_expression_frame_036, R.drawable.new_expression_frame_037, R.drawable.new_expression_frame_038,
            R.drawable.new_expression_frame_039, R.drawable.new_expression_frame_040, R.drawable.new_expression_frame_041,
            R.drawable.new_expression_frame_042, R.drawable.new_expression_frame_043, R.drawable.new_expression_frame_044,
            R.drawable.new_expression_frame_045, R.drawable.new_expression_frame_046, R.drawable.new_expression_frame_047,
            R.drawable.new_expression_frame_048, R.drawable.new_expression_frame_049, R.drawable.new_expression_frame_050,
            R.drawable.new_expression_frame_051, R.drawable.new_expression_frame_052, R.drawable.new_expression_frame_053,
            R.drawable.new_expression_frame_054, R.drawable.new_expression_frame_055, R.drawable.new_expression_frame_056,
            R.drawable.new_expression_frame_057, R.drawable.new_expression_frame_058, R.drawable.new_expression_frame_059,
            R.drawable.new_expression_frame_060, R.drawable.new_expression_frame_061, R.drawable.new_expression_frame_062,
            R.drawable.new_expression_frame_063, R.drawable.new_expression_frame_064, R.drawable.new_expression_frame_065,
            R.drawable.new_expression_frame_066, R.drawable.new_expression_frame_067, R.drawable.new_expression_frame_068,
            R.drawable.new_expression_frame_069, R.drawable.new_expression_frame_070, R.drawable.new_expression_frame_071,
            R.drawable.new_expression_frame_072, R.drawable.new_expression_frame_073, R.drawable.new_expression_frame_074,
            R.drawable.new_expression_frame_075, R.drawable.new_expression_frame_076 };

    /**
     * Each string, brackets included, is the exact key replaceFace looks up. Lookup is
     * case-sensitive, so "[OK]" would not match "[ok]".
     */
    private static final String[] FACE_TEXTS = { "[微笑]", "[大笑]", "[眨眼]", "[桃心]", "[害羞]", "[惊讶]", "[疑问]", "[天真]", "[鬼脸]",
            "[悲伤]", "[白眼]", "[坏笑]", "[流泪]", "[尴尬]", "[鄙视]", "[给力]", "[挖鼻孔]", "[晕]", "[切]", "[睡觉]", "[鼓掌]", "[嘘]", "[痛恨]",
            "[忐忑]", "[失望]", "[困惑]", "[担心]", "[纠结]", "[思考]", "[窃喜]", "[得意]", "[呆子]", "[闭嘴]", "[汗]", "[吐]", "[惊恐]", "[亲亲]",
            "[胜利]", "[痛扁]", "[吃饭]", "[赞]", "[喷血]", "[再见]", "[生病]", "[拥抱]", "[无聊]", "[灵感]", "[示爱]", "[同意]", "[愤怒]",
            "[抓狂]", "[爱心]", "[心碎]", "[玫瑰]", "[凋谢]", "[猪头]", "[菜刀]", "[ok]", "[强]", "[弱]", "[便便]", "[咖啡]", "[礼物]",
            "[蛋糕]", "[钱]", "[天使]", "[恶魔]", "[拍砖]", "[囧]", "[hold]", "[足球]", "[电视]", "[棒棒糖]", "[萌猫]", "[顶]", "[骷髅]" }; 

    /**
     * Public and mutable; an entry added here elsewhere is not put into FACES_MAP, so replaceFace
     * would not render it.
     */
    public static List<Face> FACES = new ArrayList<Face>();
   
    /** 匹配表情的正则 */
    public static Pattern PATTERN_FACE = Pattern.compile("(\\[\\w+\\])"); 

    /**
     * Lookup from token text to drawable id. A duplicated text would keep only the last id here
     * while FACES would hold both entries.
     */
    public static Map<String, Integer> FACES_MAP = new HashMap<String, Integer>();

    static {
        // Runs once when the class loads, so FACES and FACES_MAP are filled before any method can
        // use them.
        for (int i = 0; i < FACE_IMAGE_IDS.length; i++) {
            Face face = new Face(FACE_TEXTS[i], FACE_IMAGE_IDS[i]);
            FACES.add(face);
            FACES_MAP.put(FACE_TEXTS[i], FACE_IMAGE_IDS[i]);
        }
    }
    

    /**
     * 解析文字表情
     * 
     * @param context
     * @param str
     * @return
     */
    public static SpannableString replaceFace(Context context, String str) {
    	// A null input gives an empty SpannableString rather than null.
    	if(str != null){
    		SpannableString spannableString = new SpannableString(str);

	        Matcher matcher = PATTERN_FACE.matcher(str);
	        // Example: in "hi[ok][xyz]", "[ok]" spans indices 2 to 6 and gets an image. "[xyz]"
	        // also matches the pattern, but it is not in the map, so it is skipped and stays plain
	        // text.
	        while (matcher.find()) {
	            int start = matcher.start();
	            int end = matcher.end();
	
	            Integer resId = FACES_MAP.get(matcher.group());
	            if (null == resId) {
	                continue;
	            }
	
	            ImageSpan imageSpan = getImageSpan(context, resId);
	            // The span covers the whole token, so the image is drawn in place of the bracketed
	            // text while the underlying string still holds the token. With
	            // INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins it and text
	            // inserted at its end does not.
	            spannableString.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	        }
	        return spannableString;
    	}else{
    		return new SpannableString("");
    	}
       
    }

    /**
     * 获得表情的ImageSpan
     */
    public static ImageSpan getImageSpan(Context context, int resId) {
        // Each call loads the drawable and allocates a new bitmap, and nothing is cached, so a
        // string with many tokens creates one bitmap per token.
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // The bitmap is 4 px larger than the drawable in each dimension, and the drawable is drawn
        // at offset 2, leaving a 2 px transparent margin on every side. For example, a 48x48
        // drawable gives a 52x52 bitmap with bounds (2,2)-(50,50).
        Bitmap bitmap = Bitmap.createBitmap(width + 4, height + 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(2, 2, width + 2, height + 2);
        drawable.draw(canvas);

        // ALIGN_BOTTOM lines the image's bottom up with the bottom of the line rather than with
        // the text baseline.
        return new ImageSpan(context, bitmap, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * 安装Emoji表情网格
     */
    public static void install(Activity activity, FacePanelView.OnFaceClickListener listener) {
        // Does nothing if the activity's layout has no view with id face_panel. The cast assumes
        // that view is a FacePanelView and throws ClassCastException otherwise.
        FacePanelView facePanel = (FacePanelView) activity.findViewById(R.id.face_panel);
        if (null != facePanel) {
            facePanel.setAdapter(new FaceListAdapter(activity, FACES));
            facePanel.setOnFaceClickListener(listener);
        }
    }

    /**
     * Searches for the panel inside contentView instead of the activity window; context is used
     * only to build the adapter.
     */
    public static void install(Context context, View contentView, FacePanelView.OnFaceClickListener listener) {
        FacePanelView facePanel = (FacePanelView) contentView.findViewById(R.id.face_panel);
        if (null != facePanel) {
            facePanel.setAdapter(new FaceListAdapter(context, FACES));
            facePanel.setOnFaceClickListener(listener);
        }
    }

    /**
     * 显示或隐藏表情网格
     * 
     * @param activity
     */
    public static void toggleFacePanel(Activity activity) {
        View facePanel = activity.findViewById(R.id.face_panel);
        if (null != facePanel) {
            // Hides with GONE rather than INVISIBLE, so the hidden panel gives up its layout
            // space. Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
            if (View.VISIBLE == facePanel.getVisibility())
                facePanel.setVisibility(View.GONE);
            else
                facePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Immutable pair of token text and drawable id, with one instance per entry of FACES.
     */
    public static class Face {
        /** 表情符 */
        public final String text;

        /** 表情图标 */
        public final int imageId;

        /**
         * 构造方法
         * 
         * @param text Emoji的文本表示
         * @param imageId Emoji的图标资源ID
         */
        public Face(String text, int imageId) {
            this.text = text;
            this.imageId = imageId;
        }
    }
}
