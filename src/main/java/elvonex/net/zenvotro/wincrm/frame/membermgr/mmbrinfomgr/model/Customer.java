/*
 * Mutable holder for one int id and eight string fields, built either all at once by the
 * nine-argument constructor or empty and then filled through setters; values are stored exactly as
 * given.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.model;

public class Customer {

	    /**
	     * Only primitive field, defaulting to 0 when the empty constructor is used.
	     */
	    private int id;
        private String userid;
        private String name;
        private String number;
        /**
         * Kept as a String rather than a boolean, so callers compare its text themselves; no
         * allowed set of values is enforced here.
         */
        private String isbind;
        private String bindtime;
        private String regcode;
        private String two2src;
        private String lastupdatetime;
        /**
         * Parameters follow field order one to one; swapping two adjacent strings still compiles,
         * so positional callers must match this order.
         */
        public Customer(int id, String userid, String name, String number, String isbind, String bindtime, 
        		String regcode, String two2src, String lastupdatetime) {
			super();
			this.id = id;
			this.userid = userid;
			this.name = name;
			this.number = number;
			this.isbind = isbind;
			this.bindtime = bindtime;
			this.regcode = regcode;
			this.two2src = two2src;
			this.lastupdatetime = lastupdatetime;
		}
        /**
         * All strings start null until set.
         */
        public Customer() {
        }
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNumber() {
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		public String getIsbind() {
			return isbind;
		}
		public void setIsbind(String isbind) {
			this.isbind = isbind;
		}
		public String getBindtime() {
			return bindtime;
		}
		public void setBindtime(String bindtime) {
			this.bindtime = bindtime;
		}
		public String getRegcode() {
			return regcode;
		}
		public void setRegcode(String regcode) {
			this.regcode = regcode;
		}
		public String getTwo2src() {
			return two2src;
		}
		public void setTwo2src(String two2src) {
			this.two2src = two2src;
		}
		public String getLastupdatetime() {
			return lastupdatetime;
		}
		public void setLastupdatetime(String lastupdatetime) {
			this.lastupdatetime = lastupdatetime;
		}
     }
