/*
 * Snapshots a store product at construction and writes it as a flat JSON object with lowercase
 * keys such as "productid" and "imageurl". A null cargo becomes an empty string, and the image is
 * stored through its toString form.
 */
package galnofen.ccobject;

import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductType;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenProduct implements CCGalnofenObject {

	private String cargoJson;
	private String description;
	private String productID;
	private int type;
	private String imageUrl;
	private String name;
	
	public CCGalnofenProduct(Product product){
		this.cargoJson="";
		if (product.getCargo()!=null){
			this.cargoJson=product.getCargo().toString();
		}
		this.description=product.getDescription();
		this.productID=product.getId();
		// Type is coded as 1 for Consumable and 2 for any other product type.
		this.type = product.getType() == ProductType.Consumable ? 1 : 2;
		this.imageUrl=product.getImage().toString();
		this.name=product.getName();
	}
	
	@Override
	public String toJsonString() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("cargo", cargoJson);
			obj.put("description", description);
			obj.put("productid", productID);
			obj.put("type", type);
			obj.put("imageurl", imageUrl);
			obj.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}
