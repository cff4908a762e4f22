/*
 * Renders a Weex page as a nested instance inside a given ViewGroup. createNestedInstance builds
 * the child instance with a container that only supplies viewContainer, and moves the child's view
 * into that container once it is created. It then calls renderView, which appends .js to the path,
 * sizes the container to the display width and the given height, and renders remotely for http
 * URLs or from a file or asset otherwise. The instance is returned at once while rendering
 * proceeds asynchronously.
 */
package com.lanrelor.mrdc;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXFileUtils;
import com.lanrelor.mrdc.teslacore.util.ScreenUtil;

import java.util.Map;

public class TSLNestedInstanceUtil {

    /**
     * The width passed to renderView is always 0 here, so the container always takes the display
     * width. The view appears in viewContainer only after onViewCreated fires.
     */
    public static WXSDKInstance createNestedInstance(WXSDKInstance parentInstance, String url, final Map option, final String jsonInitData, final int height, final ViewGroup viewContainer) {
        final WXSDKInstance nestedInstance = parentInstance.createNestedInstance(
                new NestedContainer() {
                    @Override
                    public void reload() {
                    }

                    @Override
                    public void renderNewURL(String url) {
                    }

                    @Override
                    public void setOnNestEventListener(OnNestedInstanceEventListener listener) {
                    }

                    @Override
                    public ViewGroup getViewContainer() {
                        return viewContainer;
                    }
                });
        nestedInstance.addOnInstanceVisibleListener(new WXSDKInstance.OnInstanceVisibleListener() {
            @Override
            public void onAppear() {
            }

            @Override
            public void onDisappear() {
            }
        });

        nestedInstance.registerRenderListener(new IWXRenderListener() {

            /**
             * Replaces the container's content with the nested instance's view once it is created.
             * <p>
             * see {@link com.taobao.weex.IWXRenderListener#onViewCreated(com.taobao.weex.WXSDKInstance, android.view.View)}
             */
            @Override
            public void onViewCreated(WXSDKInstance instance, View nestView) {
                viewContainer.removeAllViews();
                if (nestView != null) {
                    viewContainer.addView(nestView);
                }
            }

            @Override
            public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
            }

            @Override
            public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
            }

            @Override
            public void onException(WXSDKInstance instance, String errCode, String msg) {
                // Only logged, with the error code as the log tag; the container keeps whatever it
                // last showed.
                Log.d(errCode, msg);
            }
        });
        renderView(url, option, jsonInitData, 0, height, viewContainer, nestedInstance);
        return nestedInstance;
    }

    private static void renderView(String url, Map option, String jsonInitData, int width, int height, ViewGroup viewContainer, WXSDKInstance nestedInstance) {
        // Adds ".js" when it is missing, so "page" becomes "page.js" and "page?a=1" "page.js?a=1".
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        if (!path.endsWith(".js")) {
            url = path + ".js" + url.substring(path.length());
        }
        // Requires viewContainer to already have layout params, because width and height are
        // written onto them directly.
        ViewGroup.LayoutParams layoutParams = viewContainer.getLayoutParams();
        // A width of 0 means full width, and the instance's context must be an Activity for this
        // cast. For example, width 0 on a 1080-pixel-wide display yields 1080.
        width = width == 0 ? ScreenUtil.getDisplayWidth((Activity) nestedInstance.getContext()) : width;
        layoutParams.width = width;
        layoutParams.height = height;
        // Any URL beginning with http, including https, is fetched by the SDK; anything else is
        // loaded as a local file or asset path.
        if (url.startsWith("http")) {
            RenderByUrl(url, option, jsonInitData, nestedInstance);
        } else {
            Render(url, option, jsonInitData, nestedInstance);
        }
    }

    private static void Render(String url, Map option, String jsonInitData, WXSDKInstance nestedInstance) {
        // Reads the template synchronously before rendering; the url also serves as the page name.
        String template = WXFileUtils.loadFileOrAsset(url, nestedInstance.getContext());
        nestedInstance.render(
                url,
                template,
                option,
                jsonInitData,
                WXRenderStrategy.APPEND_ASYNC
        );
    }

    private static void RenderByUrl(String url, Map option, String jsonInitData, WXSDKInstance nestedInstance) {
        // The url is passed as both the page name and the address to load.
        nestedInstance.renderByUrl(
                url,
                url,
                option,
                jsonInitData,
                WXRenderStrategy.APPEND_ASYNC
        );
    }
}
