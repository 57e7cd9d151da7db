/*
 * Jackson target for the mall's main page: a list of best goods, each holding only its main image
 * URL. Unknown keys are ignored at both levels.
 */
package com.ixvario.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

/**
 * The mall's main page: its best goods.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreMainBean {

	private List<BestGoods> best_goods;

	public List<BestGoods> getBest_goods() {
		return best_goods;
	}

	public void setBest_goods(List<BestGoods> best_goods) {
		this.best_goods = best_goods;
	}

	/**
	 * Static nested, so Jackson can create it without an outer instance.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class BestGoods {

		private String goods_main_image;

		public String getGoods_main_image() {
			return goods_main_image;
		}

		public void setGoods_main_image(String goods_main_image) {
			this.goods_main_image = goods_main_image;
		}
	}
}
