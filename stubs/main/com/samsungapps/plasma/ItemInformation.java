/*
 * Stand-in for Samsung Apps in-app purchase (com.samsungapps.plasma), outside code the project
 * cannot carry. An item of the catalog; SamsungiapPlugin names the type only.
 */
package com.samsungapps.plasma;

public class ItemInformation {
}
