/*
 * Wraps MaterialViewPager without changing its behaviour. Each of the four constructors hands its
 * arguments to the matching superclass constructor, and both state hooks pass through to the
 * superclass.
 */
package backyard.de.Utilities;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.github.florent37.materialviewpager.MaterialViewPager;

public class AFMaterialViewPager extends MaterialViewPager {
    public AFMaterialViewPager(Context context)
    {
        super(context);
    }

    public AFMaterialViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AFMaterialViewPager(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public AFMaterialViewPager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * The saved and restored Parcelable is exactly what MaterialViewPager produces and reads;
     * nothing of this subclass is added to it.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Context mContext = getContext();
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Context mContext = getContext();
        super.onRestoreInstanceState(state);
    }
}
