/*
 * Adds a wrapped product and its quantity to a text message, whose JSON is nested as a string
 * under "super".
 */
package galnofen.ccobject;

import galnofen.android.virtualstore.ProductMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CCGalnofenProductMessage extends CCGalnofenTextMessage implements CCGalnofenObject {

	CCGalnofenProduct product;
	int qty;
	public CCGalnofenProductMessage(ProductMessage productMessage){
		// The product message passes up as a Message, and the text-message constructor casts it to
		// TextSupport.
		super(productMessage);
		this.product=new CCGalnofenProduct(productMessage.getProduct());
		this.qty=productMessage.getQuantity();
	}
	@Override
	public String toJsonString() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("product", product.toJsonString());
			obj.put("qty", qty);
			obj.put("super", super.toJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	
	
}
