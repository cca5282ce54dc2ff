package com.teltevan.plugin.mobilepay.google.utils;

import android.content.Intent;

import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.teltevan.plugin.mobilepay.google.exception.InvalidDataException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class represents a utility class for handling push provisioning requests
 */
public class PushProvisioningUtils {

    public static final String ASSOCIATION = "cardAssociation";

    /**
     * Adds all of the provided values to the to the intent.
     * The values are read from the JSON array by position, so the order of the array matters.
     * @param intent the intent object that the values will be added to
     * @param provArgsJson the JSONArray that contains push provisioning arguments
     * @throws JSONException if an expected value is missing from the array
     */
    public static void addPushProvisioningArgsToIntent(Intent intent, JSONArray provArgsJson)
            throws JSONException
    {
        // Indexes 0 to 10 are fixed positions in the array from Cordova; getString throws
        // JSONException if any index is missing.
        intent.putExtra("encryptedCard", provArgsJson.getString(0));
        intent.putExtra(ASSOCIATION,provArgsJson.getString(1));
        intent.putExtra("lastFourPan", provArgsJson.getString(2));
        intent.putExtra("addressOne", provArgsJson.getString(3));
        intent.putExtra("addressTwo", provArgsJson.getString(4));
        intent.putExtra("country", provArgsJson.getString(5));
        intent.putExtra("city", provArgsJson.getString(6));
        intent.putExtra("state", provArgsJson.getString(7));
        intent.putExtra("displayName", provArgsJson.getString(8));
        intent.putExtra("phone", provArgsJson.getString(9));
        intent.putExtra("zip", provArgsJson.getString(10));
        
    }

    /**
     * Creates a {@link PushTokenizeRequest} object from the given intent
     * @param intent the intent object that contains all of the values that will be used to build the
     *               {@link PushTokenizeRequest}
     * @return PushTokenizeRequest object built using values from the given intent object
     */
    public static PushTokenizeRequest
    createPushTokenizeRequest(Intent intent) throws InvalidDataException {

        // A missing encryptedCard or cardAssociation extra gives a NullPointerException, not
        // InvalidDataException; an association other than mastercard or visa throws
        // InvalidDataException.
        return new PushTokenizeRequest.Builder()
                .setOpaquePaymentCard(
                        intent.getStringExtra("encryptedCard").getBytes())
                .setNetwork(resolveCardNetwork(intent.getStringExtra(ASSOCIATION)))
                .setTokenServiceProvider(
                        resolveTokenServiceProvider(intent.getStringExtra(ASSOCIATION)))
                .setDisplayName(intent.getStringExtra("displayName"))
                .setLastDigits(intent.getStringExtra("lastFourPan"))
                .setUserAddress(createUserAddress(intent))
                .build();
    }

    /**
     * Creates a UserAddress object from the values stored in the given Intent object 
	 * @param intent the intent object that contain all of the values that will be used to builds
     *               the {@link UserAddress}
     */
    private static UserAddress createUserAddress(Intent intent)
    {
        return UserAddress.newBuilder()
                .setAddress1(intent.getStringExtra("addressOne"))
                .setAddress2(intent.getStringExtra("addressTwo"))
                .setCountryCode(intent.getStringExtra("country"))
                .setLocality(intent.getStringExtra("city"))
                .setAdministrativeArea(intent.getStringExtra("state"))
                .setName(intent.getStringExtra("displayName"))
                .setPhoneNumber(intent.getStringExtra("phone"))
                .setPostalCode(intent.getStringExtra("zip"))
                .build();
    }

    /**
     * Adds the cardAssociation and the tokenRefId values to the provided intent object
     * @param intent Intent object that the values will be added to
     * @param cardAssociation the card association of the card
     * @param tokenId the token refernce id of the card
     */
    public static void addTokenArgsToIntent(Intent intent, String cardAssociation, String tokenId)
    {
        intent.putExtra(ASSOCIATION, cardAssociation);
        intent.putExtra("tokenRefId", tokenId);
    }

    /**
     * Returns the value of the tokenRefId value within the intent object provided
     * @param intent Intent object that is expected to contain the value of the
     *               distinct card identifier
     * @return String value of the distinct card id
     */
    public static String getTokenRefId(Intent intent)
    {
        // Returns null when the extra is absent.
        return intent.getStringExtra("tokenRefId");
    }

   
    /**
     * Retrieves the token service provider value from the incoming intent
     * @param intent Intent object that contains the value of the card association
     * @return Integer value of the token service provider. 3 for mastercard, 4 for visa
     */
    public static int getTsp(Intent intent) throws InvalidDataException
    {
        // The association is read from the same "cardAssociation" key that addTokenArgsToIntent
        // and addPushProvisioningArgsToIntent write.
        return resolveTokenServiceProvider(intent.getStringExtra(ASSOCIATION));
    }

    /**
     * Returns the card network that aligns with the string value of the provided cardAssociation
     * @param cardAssociation String representation of the card's association
     * @return (int) corresponding to the network Integer 3 for MASTERCARD and 4 for VISA
     */
    private static int resolveCardNetwork(String cardAssociation) throws InvalidDataException
    {
        // Matching ignores case, so "VISA" and "Visa" both give 4; a null association throws
        // NullPointerException.
        switch(cardAssociation.toLowerCase())
        {
            case "mastercard":
                return 3;
            case "visa":
                return 4;
            default:
                throw new InvalidDataException();
        }
    }

    /**
     * Returns the integer value that corresponds to the token service provider of the
     * card association provided
     * @param cardAssociation STring card association value
     * @return Integer 3 for mastercard and 4 for visa
     */
    private static int resolveTokenServiceProvider(String cardAssociation)
            throws InvalidDataException
    {
        // Uses the same mapping as resolveCardNetwork; if one changes, the other has to change to
        // match.
        switch(cardAssociation.toLowerCase())
        {
            case "mastercard":
                return 3;
            case "visa":
                return 4;
            default:
                throw new InvalidDataException();
        }
    }
}
