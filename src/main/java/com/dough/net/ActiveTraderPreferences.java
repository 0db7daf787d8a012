package com.dough.net;

/**
 * Active-trader preferences of the signed-in user. The ladder column weights are kept as a JSON
 * array string, null when never saved.
 */
public class ActiveTraderPreferences {
  private String savedWeightsJson;

  public String getSavedWeightsJson() {
    return savedWeightsJson;
  }

  public void setSavedWeightsJson(String json) {
    this.savedWeightsJson = json;
  }
}
