package downloader.vimeo.funnyVideo02;

import android.graphics.Bitmap;
import android.view.View;

import downloader.vimeo.funnyVideo02.item.TubeItem;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Dtest=Launcher): starts the app as its host would, prints the
 * rows it shows and writes a screenshot of its window to target/main2activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Main2Activity activity = Host.launch();
        Host.waitFor(() -> activity.pullToRefreshListView.getVisibility() == View.VISIBLE);
        for (TubeItem.Item row : Host.rows(activity.lvListVideo)) {
            System.out.println(row.getSnippet().getTitle() + "  |  " + row.getSnippet().getChannelTitle());
        }
        Bitmap screen = Host.settle(activity);
        try (FileOutputStream out = new FileOutputStream("target/main2activity.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main2activity.png");
    }
}
