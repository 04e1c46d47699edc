/*
 * Runnable, made through create, whose run calls refreshMarkers on the FamilyMapFragment it holds,
 * so the refresh can be handed to any queue.
 */
package net.zalmevex.android.fragments;

final class FragmentRunnable implements Runnable
{
  private final FamilyMapFragment fragment;
  
  private FragmentRunnable(final FamilyMapFragment fragment) {
      this.fragment = fragment;
  }
  
  public static Runnable create(final FamilyMapFragment fragment) {
      return new FragmentRunnable(fragment);
  }
  
  @Override
  public void run() {
      this.fragment.refreshMarkers();
  }
}
