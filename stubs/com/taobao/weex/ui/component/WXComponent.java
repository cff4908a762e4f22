// Stand-in for the Weex SDK's WXComponent: the base of a native component. It holds the page instance,
// the DOM node and the host view, applies attributes (setProperty first, then the @WXComponentProp
// setter of that name) and sends its events to the instance (WXSDKInstance.fireEvent). The stand-in
// does no layout and applies no styles to the view.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXMethodInvoker;
import com.taobao.weex.dom.ImmutableDomObject;
import com.taobao.weex.dom.WXDomObject;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    public static final int TYPE_COMMON = 0;

    private final WXSDKInstance mInstance;
    private final Context mContext;
    private WXDomObject mDomObj;
    private T mHost;
    private boolean mDestroyed;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        this(instance, dom, parent, TYPE_COMMON);
    }

    /** isLazy is ignored: the stand-in builds every component at once. */
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        this(instance, dom, parent);
    }

    /** type is ignored: the stand-in has only common components. */
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        mInstance = instance;
        mContext = instance == null ? null : instance.getContext();
        mDomObj = dom == null ? new WXDomObject() : dom;
    }

    /** Builds the host view of this component; the engine calls it once, after construction. */
    protected T initComponentHostView(@NonNull Context context) {
        return null;
    }

    /** Creates the host view (once). */
    public final void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(mContext);
        }
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mContext;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public ImmutableDomObject getDomObject() {
        return mDomObj;
    }

    public String getRef() {
        return mDomObj.getRef();
    }

    /** Handles one attribute or style itself; false lets the engine use the @WXComponentProp setter. */
    protected boolean setProperty(String key, Object param) {
        return false;
    }

    /** Applies each property: setProperty first, else the @WXComponentProp(name = key) setter if any. */
    public void updateProperties(Map<String, Object> props) {
        if (props == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            if (!setProperty(entry.getKey(), entry.getValue())) {
                Method setter = WXMethodInvoker.findPropSetter(getClass(), entry.getKey());
                if (setter != null) {
                    WXMethodInvoker.invoke(this, setter, new Object[]{entry.getValue()});
                }
            }
        }
    }

    /** Takes over another component's DOM node (the engine's refresh of a recycled component). */
    public void refreshData(WXComponent component) {
        if (component != null && component.mDomObj != null) {
            mDomObj = component.mDomObj;
        }
    }

    /** Marks the component as ready to show; the stand-in has nothing to schedule. */
    public void readyToRender() {
    }

    public void addEvent(String type) {
        if (type != null && !mDomObj.getEvents().contains(type)) {
            mDomObj.getEvents().add(type);
        }
    }

    public boolean containsEvent(String type) {
        return mDomObj.getEvents().contains(type);
    }

    /** Sends an event of this component to the page (the instance's event listeners). */
    public void fireEvent(String type, Map<String, Object> params) {
        if (mInstance != null && !mDestroyed) {
            mInstance.fireEvent(getRef(), type, params);
        }
    }

    public void onActivityDestroy() {
    }

    public void destroy() {
        mDestroyed = true;
    }
}
