/*
 * Stand-in for the share result callback that came with the one-key share module (see
 * cn.sharesdk.framework.ShareSDK): it carries the user and the product a share is made for, which
 * the share panel stand-in reports with the rest of the share.
 */
package cn.sharesdk.onekeyshare;

public class OneKeyShareCallback {
	private final String mUserId;
	private final String mProductId;

	public OneKeyShareCallback(String userId, String productId) {
		mUserId = userId;
		mProductId = productId;
	}

	@Override
	public String toString() {
		return "user=" + mUserId + " product=" + mProductId;
	}
}
