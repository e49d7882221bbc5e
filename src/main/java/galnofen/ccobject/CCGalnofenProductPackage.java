/*
 * Snapshots a store package at construction, including a wrapped copy of its product, and writes
 * it as a flat JSON object. A null cargo becomes an empty string. The price is kept as the given
 * text and the image as its string form.
 */
package galnofen.ccobject;

import galnofen.android.virtualstore.ProductPackage;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenProductPackage implements CCGalnofenObject {
	private String cargoJson ;
	private String description;
	private String packageID;
	private int qty;
	private String imageUrl;
	private String price;
	private String name;
	private CCGalnofenProduct product;
	private boolean isPromotion;

	public CCGalnofenProductPackage(ProductPackage productPackage) {
		this.cargoJson = "";
		if (productPackage.getCargo() != null) {
			this.cargoJson = productPackage.getCargo().toString();
		}

		this.description = productPackage.getDescription();
		this.imageUrl = productPackage.getImage().toString();
		this.price = productPackage.getPrice();
		this.name = productPackage.getName();
		this.packageID = productPackage.getPackageId();
		this.qty = productPackage.getQuantity();
		// The contained product is converted here, so its type coding of 1 or 2 also appears
		// inside the package JSON, nested as a string under "product".
		this.product = new CCGalnofenProduct(productPackage.getProduct());
		this.isPromotion = productPackage.isPromotion();
	}

	@Override
	public String toJsonString() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("cargo", cargoJson);
			obj.put("description", description);
			obj.put("packageid", packageID);
			obj.put("qty", qty);
			obj.put("imageurl", imageUrl);
			obj.put("name", name);
			obj.put("price", price);
			obj.put("product", product.toJsonString());
			obj.put("isPromotion", isPromotion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
