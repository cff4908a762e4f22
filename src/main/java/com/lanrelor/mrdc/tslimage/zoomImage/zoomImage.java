/*
 * Weex component that shows an image in a zoomable view: the host is a zoomImageView returned as a
 * PhotoView. The src, resize and resizeMode properties are routed through setProperty to setSrc
 * and to a scale-type mapping. setSrc rewrites the URI through the instance. It then either sets a
 * "local" drawable directly or passes the URI to the instance's image loader adapter with a
 * WXImageStrategy carrying clipping, sharpen, blur, placeholder and a load callback.
 * updateProperties pushes border radii onto the view and its current ImageDrawable. Ceator builds
 * components and copies placeHolder into src when src is absent.
 */
package com.lanrelor.mrdc.tslimage.zoomImage;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.common.WXImageSharpen;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.ImmutableDomObject;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.utils.ImageDrawable;
import com.taobao.weex.utils.ImgURIUtil;
import com.taobao.weex.utils.WXDomUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * Zoomable image component.
 * <strong>Events</strong>
 * <table class='table table-bordered table-striped'>
 * <tr>
 * <td>Name</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td>load</td>
 * <td>triggered when the source of image has been loaded. Event params: {success:true, size: {naturalWidth:100,naturalHeight:100}} </td>
 * </tr>
 * </table>
 * <p>
 * <strong>Other attributes</strong>
 * </p>
 * Attributes  |  Description                                                                                                     | Data type                  |  default Value
 * ----------  |  ----------                                                                                                     | ----------                 |  ----------
 * src         |  The image source (URL or local path).                                                                           |  String                    |  none
 * resize      |  Determines how to fit the image to the view.  values: cover/contain/stretch                     |  String                    |  stretch
 */
@Component(lazyload = false)
public class zoomImage extends WXComponent<PhotoView>{

    /**
     * instanceId and isLazy are ignored; this delegates to the three-argument constructor.
     */
    @Deprecated
    public zoomImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        this(instance, dom, parent);
    }

    public zoomImage(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        super(instance, node, parent);
    }

    @Override
    protected PhotoView initComponentHostView(@NonNull Context context) {

        zoomImageView image=new zoomImageView(context);
        // FIT_CENTER is the starting scale; once resize or resizeMode is set, an unknown value
        // maps to FIT_XY instead.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // setCropToPadding exists only from API 16, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            image.setCropToPadding(true);
        }

        image.holdComponent(this);
        return image;
    }

    /**
     * Each key handled here returns true, so the base class never sees it. imageQuality and filter
     * are accepted but not applied here; imageQuality is read from the attributes and filter from
     * the styles when a remote image loads. A null value leaves the current setting in place.
     */
    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case "resizeMode":
                String resize_mode = WXUtils.getString(param, null);
                if (resize_mode != null) {
                    setResizeMode(resize_mode);
                }
                return true;
            case "resize":
                String resize = WXUtils.getString(param, null);
                if (resize != null) {
                    setResize(resize);
                }
                return true;
            case "src":
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setSrc(src);
                }
                return true;
            case "imageQuality":
                return true;
            case "filter":
                return true;

        }
        // Keys not handled above, such as style and layout properties, go to the base class.
        return super.setProperty(key, param);
    }

    @Override
    public void refreshData(WXComponent component) {
        super.refreshData(component);
        // The src attribute is re-applied only when the refreshing component is also a zoomImage.
        if (component instanceof zoomImage) {
            setSrc(component.getDomObject().getAttrs().getImageSrc());
        }
    }

    @WXComponentProp(name = "resizeMode")
    public void setResizeMode(String resizeMode) {
        getHostView().setScaleType(getResizeMode(resizeMode));
    }

    /**
     * cover maps to CENTER_CROP, contain to FIT_CENTER, and stretch to FIT_XY. A null, empty or
     * unrecognised value also gives FIT_XY; e.g. "fill" gives FIT_XY.
     */
    private ImageView.ScaleType getResizeMode(String resizeMode) {
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
        if (!TextUtils.isEmpty(resizeMode)) {
            switch (resizeMode) {
                case "cover":
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                    break;
                case "stretch":
                    scaleType = ImageView.ScaleType.FIT_XY;
                    break;
                case "contain":
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                    break;
                default:
                    break;
            }
        }
        return scaleType;
    }

    @WXComponentProp(name = "resize")
    public void setResize(String resize) {
        // Uses the same mapping as resizeMode, so whichever of the two is set last decides the
        // scale type.
        getHostView().setScaleType(getResizeMode(resize));
    }

    private void setLocalSrc(Uri rewrited) {
        Drawable localDrawable = ImgURIUtil.getDrawableFromLoaclSrc(getContext(), rewrited);
        // If the local source yields no drawable, the view keeps whatever image it already shows.
        if (localDrawable != null) {
            ImageView imageView = getHostView();
            if (imageView != null) {
                imageView.setImageDrawable(localDrawable);
            }
        }
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        if (src == null) {
            return;
        }
        WXSDKInstance instance=getInstance();
        // The instance may rewrite the URI for the "image" type; only the rewritten scheme decides
        // between local and remote loading.
        Uri rewrited= instance.rewriteUri(Uri.parse(src), "image");

        if ("local".equals(rewrited.getScheme())) {
            setLocalSrc(rewrited);
        } else {
            setRemoteSrc(rewrited);//imagestrategy控制网络加载
        }
    }

    private void setRemoteSrc(final Uri rewrited) {
        WXImageStrategy imageStrategy = new WXImageStrategy();
        imageStrategy.isClipping = true;
        WXImageSharpen imageSharpen=getDomObject().getAttrs().getImageSharpen();
        // Sharpening is on only when the sharpen attribute resolves to SHARPEN.
        imageStrategy.isSharpen=imageSharpen== WXImageSharpen.SHARPEN;
        // The blur radius comes from a "blur(5px)" filter style; without one the image is not blurred.
        String filter = WXUtils.getString(getDomObject().getStyles().get("filter"), "").trim();
        // The text between the parentheses, e.g. "5px" from "blur(5px)", is passed to
        // WXUtils.getInt; a filter missing either the "blur(" prefix or the ")" suffix gives 0.
        imageStrategy.blurRadius = filter.startsWith("blur(") && filter.endsWith(")")
                ? WXUtils.getInt(filter.substring(5, filter.length() - 1)) : 0;

        imageStrategy.setImageListener(new WXImageStrategy.ImageListener() {
            @Override
            public void onImageFinish(String url, ImageView imageView, boolean result, Map extra) {

                // Nothing is built unless a load listener is registered on the node.
                if (getDomObject() == null || !getDomObject().getEvents().contains("load")) {
                    return;
                }

                Map<String, Object> params = new HashMap<String, Object>();
                Map<String, Object> size = new HashMap<String, Object>(2);
                // The natural size comes from the ImageDrawable's bitmap; a null or other drawable
                // reports 0 by 0.
                if (imageView != null && imageView.getDrawable() != null
                        && imageView.getDrawable() instanceof ImageDrawable) {
                    size.put("naturalWidth", ((ImageDrawable) imageView.getDrawable()).getBitmapWidth());
                    size.put("naturalHeight", ((ImageDrawable) imageView.getDrawable()).getBitmapHeight());
                } else {
                    size.put("naturalWidth", 0);
                    size.put("naturalHeight", 0);
                }

                if (getDomObject() != null && containsEvent("load")) {
                    params.put("success", result);
                    params.put("size", size);
                    fireEvent("load", params);
                }

            }
        });

        WXSDKInstance instance=getInstance();
        // The placeholder is rewritten the same way as src; an empty placeHolder attribute leaves
        // the strategy without one.
        if (getDomObject().getAttrs().containsKey("placeHolder")) {
            String attr=(String) getDomObject().getAttrs().get("placeHolder");
            if (!TextUtils.isEmpty(attr)) {
                Uri placeHolder = instance.rewriteUri(Uri.parse(attr), "image");
                imageStrategy.placeHolder = placeHolder.toString();
            }
        }

        IWXImgLoaderAdapter imgLoaderAdapter=getInstance().getImgLoaderAdapter();
        // Without an adapter no remote load starts, so the load event never fires.
        if(imgLoaderAdapter!=null){
            // imageQuality is read from the attributes here, which is why setProperty only
            // acknowledges that key.
            imgLoaderAdapter.setImage(rewrited.toString(),getHostView(),getDomObject().getAttrs().getImageQuality(),imageStrategy);
        }
    }


    @Override
    public void updateProperties(Map<String, Object> props) {
        super.updateProperties(props);
        final ImmutableDomObject imageDom = getDomObject();
        if (imageDom == null) {
            return;
        }
        // Radii and readyToRender apply only when the host is a zoomImageView.
        if (getHostView() instanceof zoomImageView) {
            zoomImageView imageView = (zoomImageView) getHostView();
            BorderDrawable borderDrawable = WXViewUtils.getBorderDrawable(getHostView());

            // Set the radius shown
            float[] borderRadius;
            if (borderDrawable != null) {
                // Radii are resolved against the node's content box, so percentage-style radii
                // scale with the content width and height.
                RectF borderBox = new RectF(0, 0, WXDomUtils.getContentWidth(imageDom),
                        WXDomUtils.getContentHeight(imageDom));
                borderRadius = borderDrawable.getBorderRadius(borderBox);
            } else {
                // Without a border drawable all eight corner values are zero, giving square
                // corners.
                borderRadius = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
            }
            imageView.setBorderRadius(borderRadius);

            if (imageView.getDrawable() instanceof ImageDrawable) {
                ImageDrawable imageDrawable = (ImageDrawable) imageView.getDrawable();
                float[] previousRadius = imageDrawable.getCornerRadii();
                // The drawable is updated only when its radii differ from the new ones, so an
                // unchanged border leaves it untouched.
                if (!Arrays.equals(previousRadius, borderRadius)) {
                    imageDrawable.setCornerRadii(borderRadius);
                }
            }
            readyToRender();
        }
    }

    public static class Ceator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance instance, WXDomObject node, WXVContainer parent) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            // When only placeHolder is given, it is copied into src, so setSrc loads the
            // placeholder image as the main image.
            if(!node.getAttrs().containsKey("src")&&node.getAttrs().containsKey("placeHolder"))
                node.getAttrs().put("src",node.getAttrs().get("placeHolder").toString());
            return new zoomImage(instance, node,parent);
        }
    }
}
