package com.melsatra.insta360.editor.smart.templatelist;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.editor.EditorApiImpl;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.smart.EditorTestDependency;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.server.WebServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Smart templates from the Creative tab: the server's categories, one page each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class SmartTemplateJobsTest {

    @BeforeClass
    public static void startServer() {
        WebServer.start();
    }

    /** Lays the view out (Robolectric draws nothing) and returns the list inside it. */
    private static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1600);
        return root;
    }

    private static RecyclerView list(View root, int id) {
        return layout(root).findViewById(id);
    }

    @Test
    public void browseByCategory() throws Exception {
        Fragment fragment = new EditorApiImpl(EditorTestDependency.create()).getSmartTemplateListFragment();
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        EditorTestDependency.waitFor(() -> list(root, R.id.template_category_rv).getAdapter().getItemCount() == 2);
        assertEquals(2, ((ViewPager) root.findViewById(R.id.template_list_vp)).getAdapter().getCount());
    }
}
