package com.braberel.android.receive;

import android.app.Fragment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.database.account.Media;
import com.braberel.android.image_loading.ImageSize;
import com.braberel.android.ui.activity.PhotoDetailActivity;
import com.braberel.android.ui.adapters.ImagesFragmentStatePagerAdapter;
import com.braberel.android.ui.view_pager.CustomViewPager;
import com.braberel.android.ui.views.ResizingPhotoView;
import com.braberel.android.ui.views.SelectableImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photos of a received card, full screen, paged and zoomed. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailTest {

    private final List<String> sizeIds = new CopyOnWriteArrayList<>();
    private HttpServer proxy;
    private String server;

    @After
    public void tearDown() throws Exception {
        if (proxy != null) {
            proxy.stop(0);
            System.setProperty("pool.server", server);
        }
    }

    @Test
    public void tappingAPhotoOpensThePagerAndPagingShowsEachPhoto() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);
        friends.share("Picnic", 640, 800, 960);
        PhotoDetailActivity detail = openFirstPhoto(host, friends);

        CustomViewPager pager = (CustomViewPager) detail.findViewById(R.id.view_pager);
        ImagesFragmentStatePagerAdapter adapter = (ImagesFragmentStatePagerAdapter) pager.getAdapter();
        List<String> seen = new ArrayList<>();
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            host.run();
            assertEquals(page, pager.getCurrentItem());
            seen.add(media(adapter.getFragment(page)).getQuickKey());
        }
        seen.sort(null);
        List<String> shared = new ArrayList<>(friends.quickKeys);
        shared.sort(null);
        assertEquals(shared, seen);
    }

    /**
     * ResizingPhotoView and QuickKeyGlideUrl: zooming in far asks the server for the largest of its
     * steps (window, medium, large), at that size.
     */
    @Test
    public void zoomingInLoadsTheLargestSize() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);
        friends.share("Picnic", 1600);
        recordConversionRequests();
        PhotoDetailActivity detail = openFirstPhoto(host, friends);
        ResizingPhotoView photo = (ResizingPhotoView) detail.findViewById(R.id.image_view_preview);
        waitFor(() -> photo.getDrawable() != null);

        photo.setScale(20f);

        DisplayMetrics dm = detail.getResources().getDisplayMetrics();
        String medium = new ImageSize(dm.heightPixels, dm.widthPixels).getNextSizeId();
        String large = new ImageSize(medium).getNextSizeId();
        waitFor(() -> sizeIds.contains(large));
        assertTrue(sizeIds.toString(), sizeIds.contains(large));
    }

    private static PhotoDetailActivity openFirstPhoto(Host host, Friends friends) {
        View root = friends.openReceivedTab().getWindow().getDecorView();
        Host.shown(root, SelectableImageView.class).performClick();
        host.run();
        return (PhotoDetailActivity) host.top();
    }

    private static Media media(Fragment page) {
        return page.getArguments().getParcelable("com.braberel.android.ui.photo_detail.extras.MEDIA");
    }

    /** Glide loads on its own threads: lets the main looper run until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Puts a forwarding proxy in front of the server that notes the size of each image asked for. */
    private void recordConversionRequests() throws Exception {
        server = System.getProperty("pool.server");
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            if (ex.getRequestURI().getPath().equals("/conversion_server.php")) {
                sizeIds.add(query.replaceAll(".*size_id=([^&]*).*", "$1"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server + ex.getRequestURI().getRawPath()
                    + (query == null ? "" : "?" + query)).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = c.getResponseCode();
            byte[] reply;
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                reply = in == null ? new byte[0] : in.readAllBytes();
            }
            ex.getResponseHeaders().set("Content-Type", String.valueOf(c.getContentType()));
            ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        proxy.start();
        System.setProperty("pool.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
    }
}
