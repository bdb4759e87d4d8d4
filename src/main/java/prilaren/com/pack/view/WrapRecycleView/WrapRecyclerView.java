/*
 * RecyclerView that keeps its own header and footer lists and puts a RecyclerWrapAdapter around
 * the given adapter whenever either list is non-empty. The wrapper holds these same list objects,
 * so setAdapter and addFooterView both decide whether wrapping is needed. getAdapter returns
 * whichever adapter was actually installed, which may be the wrapper.
 */
package prilaren.com.pack.view.WrapRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WrapRecyclerView extends RecyclerView {
    private ArrayList<View> headerViews;
    private ArrayList<View> footerViews;
    private RecyclerView.Adapter wrapAdapter;

    public WrapRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        headerViews = new ArrayList<>();
        footerViews = new ArrayList<>();
    }

    /**
     * Clearing first means at most one footer is ever held. If an unwrapped adapter is already
     * installed, it is wrapped now; otherwise a later setAdapter call does the wrapping.
     */
    public void addFooterView(View view) {
        footerViews.clear();
        this.footerViews.add(view);
        if (this.wrapAdapter != null && !(this.wrapAdapter instanceof RecyclerWrapAdapter)) {
            this.wrapAdapter = new RecyclerWrapAdapter(headerViews,footerViews,wrapAdapter);
            super.setAdapter(this.wrapAdapter);
            this.wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Adapter getAdapter() {
        return wrapAdapter;
    }

    /**
     * With a footer or header already added, the adapter is replaced by a wrapper before it is
     * installed and stored.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (headerViews.isEmpty() && footerViews.isEmpty()) {
            super.setAdapter(adapter);
        } else {
            adapter = new RecyclerWrapAdapter(headerViews, footerViews, adapter);
            super.setAdapter(adapter);
        }
        this.wrapAdapter = adapter;
    }
}
