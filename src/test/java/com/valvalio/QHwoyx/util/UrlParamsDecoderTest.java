package com.valvalio.QHwoyx.util;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

/** A clicked link is routed by the shop page it names and its parameters. */
public class UrlParamsDecoderTest {

	private static String page(String url) {
		return UrlParamsDecoder.getwoyxPage(UrlParamsDecoder.UrlPage(url));
	}

	@Test
	public void namesTheShopPageWhateverFolderTheShopIsUnder() {
		assertEquals("emallorder/choiceTreaty.do", page("http://shop.example:8080/cssapp/emallorder/choiceTreaty.do?a=1"));
		assertEquals("emallorder/choiceTreatyDetail.do", page("http://127.0.0.1:8080/emallorder/choiceTreatyDetail.do"));
		assertEquals("qry", page("http://shop.example:8080/cssapp/qry?orderCode=1#top"));
		assertEquals("showProSimDetForApp.do", page("http://127.0.0.1/showProSimDetForApp.do"));
	}

	@Test
	public void readsTheQueryDecoded() {
		Map<String, String> params = UrlParamsDecoder.URLRequest(
				"http://h/emallcardorder/numbCardDetail.do?productId=30010&title=%E8%AE%A2%E5%8D%95&flag&#x");
		assertEquals("30010", params.get("productId"));
		assertEquals("订单", params.get("title"));
		assertEquals("", params.get("flag"));
		assertEquals(3, params.size());
		assertTrue(UrlParamsDecoder.URLRequest("http://h/page.do").isEmpty());
	}
}
