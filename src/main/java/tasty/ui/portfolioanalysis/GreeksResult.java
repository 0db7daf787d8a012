package tasty.ui.portfolioanalysis;

/**
 * Greeks of a position or a sum of positions in one price scenario.
 */
public class GreeksResult {
  private double delta;
  private double gamma;
  private double theta;
  private double vega;

  /**
   * Zeros, to add rows into.
   */
  public GreeksResult() {
  }

  public GreeksResult(double delta, double gamma, double theta, double vega) {
    this.delta = delta;
    this.gamma = gamma;
    this.theta = theta;
    this.vega = vega;
  }

  void add(GreeksResult other) {
    delta += other.delta;
    gamma += other.gamma;
    theta += other.theta;
    vega += other.vega;
  }

  public double getDelta() {
    return delta;
  }

  public double getGamma() {
    return gamma;
  }

  public double getTheta() {
    return theta;
  }

  public double getVega() {
    return vega;
  }
}
