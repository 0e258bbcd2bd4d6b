/*
 * Plain holder for an account name, a last news id and an is_read flag. It does no parsing of its
 * own, so every value comes in through its setters.
 */
package com.telnenix.android.school.data;

	public class JiaXiaoYuanNews extends BaseData{
		private static final long serialVersionUID = -7043492764140784637L;
		private String accountname;
		private String last_news_id;
		private int is_read;
		public String getAccountname() {
			return accountname;
		}
		public void setAccountname(String accountname) {
			this.accountname = accountname;
		}
		
		public String getLast_news_id() {
			return last_news_id;
		}
		public void setLast_news_id(String last_news_id) {
			this.last_news_id = last_news_id;
		}
		public int getIs_read() {
			return is_read;
		}
		public void setIs_read(int is_read) {
			this.is_read = is_read;
		}
	}
