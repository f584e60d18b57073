package lib3c.ui.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ccc71.bs.R;
import ccc71.bs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableStart, "@drawable/holo_plus")
                .addAttribute(android.R.attr.padding, "4dp")
                .addAttribute(android.R.attr.text, "Hi").build();
        System.out.println("DBG src=" + attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableStart"));
        lib3c_button b = new lib3c_button(a, attrs);
        System.out.println("DBG start=" + b.getCompoundDrawablesRelative()[0] + " text=" + b.getText() + " size=" + b.getTextSize());
        lib3c_switch s = new lib3c_switch(a, attrs);
        System.out.println("DBG pad=" + s.getPaddingLeft() + " top=" + s.getPaddingTop() + " dens=" + a.getResources().getDisplayMetrics().density + " h=" + a.getResources().getDisplayMetrics().heightPixels);
        LinearLayout root = new LinearLayout(a);
        a.setContentView(root);
        lib3c_switch_button sb = (lib3c_switch_button) a.getLayoutInflater().inflate(R.layout.at_switch_prefs, root, false);
        root.addView(sb);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG sb labels=" + sb.labels.length + " track w=" + sb.track.getWidth() + " l0=" + sb.labels[0].getWidth() + " l1left=" + sb.labels[1].getLeft());
        sb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG checked=" + sb.getChecked() + " trackleft=" + sb.track.getLeft());
        TestSupport.joinWorkers();
        TestSupport.reset();
    }
}
