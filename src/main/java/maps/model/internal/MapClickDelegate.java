/*
 * Binder interface type for map-click delegates; it declares nothing beyond IInterface.
 */
package maps.model.internal;

import android.os.IInterface;

public interface MapClickDelegate extends IInterface {
}
