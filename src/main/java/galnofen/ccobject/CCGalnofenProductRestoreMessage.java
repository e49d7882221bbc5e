/*
 * Holds a list of product packages by reference and converts them only when serialized. Each
 * package is wrapped, and its JSON text is appended to a JSON array in list order, so an empty
 * list yields "[]".
 */
package galnofen.ccobject;

import java.util.List;

import galnofen.android.virtualstore.ProductPackage;

import org.json.JSONArray;

public class CCGalnofenProductRestoreMessage  implements CCGalnofenObject {
	private List<ProductPackage> productPackageList;
	
	public CCGalnofenProductRestoreMessage(List<ProductPackage> productPackageList) {
		this.productPackageList=productPackageList;
	}

	@Override
	public String toJsonString() {
		JSONArray array=new JSONArray();
		for(int i=0;i<productPackageList.size();i++){
			ProductPackage p=productPackageList.get(i);
			CCGalnofenProductPackage ccp=new CCGalnofenProductPackage(p);
			array.put(ccp.toJsonString());
		}
		return array.toString();
	}

}
