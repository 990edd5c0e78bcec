/*
 * Draws a corner as an arc of radius interpolation times radius; radius 10 at interpolation 0.5
 * starts at (0, 5) inside a 10-by-10 box.
 */
package unnamed;

public class ArcCornerShape extends CornerTreatment {
  public float angle = -1;

  @Override
  public void drawCorner(
      ShapePath shapePath, float angle, float interpolation, float radius) {
   {
      shapePath.reset(
          0, interpolation * radius, 180, 180 - angle);
      shapePath.addArc(
          0,
          0,
          2 * interpolation * radius,
          2 * interpolation * radius,
          180,
          angle);
    }
  }
}
