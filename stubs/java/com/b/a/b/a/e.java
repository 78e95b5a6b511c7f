// Bridge: Universal Image Loader ImageScaleType (an enum) constants under the name the code uses.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class e {
	public static final ImageScaleType NONE = ImageScaleType.NONE;
	public static final ImageScaleType EXACTLY = ImageScaleType.EXACTLY;
}
