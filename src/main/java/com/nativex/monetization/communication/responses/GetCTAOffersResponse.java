/*
 * A Response subtype created by getCTAOffers, so that handleGetCTAOffers can receive it typed.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;

public class GetCTAOffersResponse extends Response {
}
