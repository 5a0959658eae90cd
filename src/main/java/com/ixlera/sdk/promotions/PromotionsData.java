/*
 * Turns a promotions response body into a list of Promotion objects. buildDataFromResponse starts
 * a fresh list and reads the items array under data. For each item it builds a Promotion from the
 * JSON and attaches its locations as a string array. getArrayListObjects returns that list, which
 * stays null until buildDataFromResponse has run.
 */
package com.ixlera.sdk.promotions;

import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsData implements IxleraData {

    private ArrayList<Promotion> promotions;

    @Override
    public void buildDataFromResponse(Response response) {

        // Reset on every build, so a second call replaces earlier results rather than appending to
        // them.
        promotions = new ArrayList<>();

        try {
            JSONObject responseJsonObject = new JSONObject(response.getBodyResponse());
            JSONArray responseJson = responseJsonObject.getJSONObject("data").getJSONArray("items");

            for(int i = 0 ; i < responseJson.length(); i++){
                generatePromotionObject(responseJson.getJSONObject(i));
            }

        } catch (JSONException e) {
            // A parse failure stops the loop but keeps the items already added, so a bad body
            // yields an empty or partial list rather than an exception.
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<Promotion> getArrayListObjects() {
        return promotions;
    }

    /**
     * generate promotion object from json
     *
     * @param promotionJson
     */
    private void generatePromotionObject(JSONObject promotionJson) {
        Promotion promotion = new Promotion(promotionJson);

        try {
            JSONArray jsonLocations = promotionJson.getJSONArray("locations");
            String[] locationIdents = new String[jsonLocations.length()];
            for(int i = 0 ; i< jsonLocations.length() ; i++){
                locationIdents[i] = jsonLocations.getString(i);
            }
            promotion.setLocationIdents(locationIdents);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Added whether or not its locations parsed; a missing or malformed locations array just
        // leaves the idents unset.
        promotions.add(promotion);
    }
}
