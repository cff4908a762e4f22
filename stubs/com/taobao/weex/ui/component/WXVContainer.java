// Stand-in for the Weex SDK's WXVContainer: a component holding child components; their host views
// are added to its host view (a FrameLayout unless a subclass builds another ViewGroup).
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.ArrayList;
import java.util.List;

public class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    private final List<WXComponent> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T initComponentHostView(@NonNull Context context) {
        return (T) new FrameLayout(context);
    }

    /** Adds the child and its host view (creating the container's own view first if needed). */
    public void addChild(WXComponent child) {
        if (child == null || mChildren.contains(child)) {
            return;
        }
        mChildren.add(child);
        createView();
        View childView = child.getHostView();
        if (getHostView() != null && childView != null && childView.getParent() == null) {
            getHostView().addView(childView);
        }
    }
}
