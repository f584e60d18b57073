/*
 * Holds static reference data for battery capacity: a table of device profiles that pair lowercase
 * device names (and sometimes a codename) with a capacity figure, and a list of Linux sysfs
 * power_supply file paths. The class has no methods, so any use of this data goes through its
 * public static fields. The profile table, the shared capacity value and the path list are
 * independent, and nothing here links their contents or order.
 */
package app.capacity;

public class BatteryDatabase {

	/**
	 * One known device entry, with its name strings stored exactly as given, so matching depends
	 * on using the same lowercase spelling. The two "nexus 7" entries share a name and differ only
	 * by codename (razor at 3950, grouper at 4325), so a name alone cannot tell them apart.
	 */
	public static class DeviceProfile {
		public String deviceName;
		public String codename;
		/**
		 * Plain int figure; the table's values range from 1150 to 10200, with no zero or negative
		 * entries.
		 */
		public int capacity;
		
		public DeviceProfile(String name, int capacity) {
			this.deviceName = name;
			// Explicitly null rather than an empty string, so any codename check has to treat null
			// as "no codename" and must not call methods on it.
			this.codename = null;
			this.capacity = capacity;
		}
		
		/**
		 * Needed where one device name covers variants with different capacities, since only the
		 * codename separates them.
		 */
		public DeviceProfile(String name, String codename, int capacity) {
			this.deviceName = name;
			this.codename = codename;
			this.capacity = capacity;
		}
	}
	
	// Known battery capacities by device name (and optional codename)
	public static DeviceProfile[] profiles = {
		new DeviceProfile("a500", 3260),
		new DeviceProfile("a501", 3260),
		new DeviceProfile("a700", 9800),
		new DeviceProfile("adr6400l", 1400),
		new DeviceProfile("alcatel ot-990", 1300),
		new DeviceProfile("c2305", 2330),
		new DeviceProfile("chagall", 3170),
		new DeviceProfile("cloud x2", 1200),
		new DeviceProfile("cloudfone geo 400", 2000),
		new DeviceProfile("disco10", 8000),
		new DeviceProfile("droidx", 1750),
		new DeviceProfile("e39", 3500),
		new DeviceProfile("galaxy nexus", 1750),
		new DeviceProfile("garminfone", 1150),
		new DeviceProfile("gt-i9100", 1650),
		new DeviceProfile("gt-n7100", 3100),
		new DeviceProfile("gt-p1000l", 4000),
		new DeviceProfile("gt-p31", 4000),
		new DeviceProfile("gt-p51", 7000),
		new DeviceProfile("gt-p6200", 4000),
		new DeviceProfile("gt-p7500", 7000),
		new DeviceProfile("gt-s5660", 1350),
		new DeviceProfile("gt-s6102", 1300),
		new DeviceProfile("gt-s5830c", 1350),
		new DeviceProfile("gtabcomb", 3650),
		new DeviceProfile("hkc quest", 3800),
		new DeviceProfile("hp slatebook", 3375),
		new DeviceProfile("htc desire", 1400),
		new DeviceProfile("htc_x515e", 1730),
		new DeviceProfile("htl21", 2000),
		new DeviceProfile("huawei y511", 1730),
		new DeviceProfile("iocean x7", 3000),
		new DeviceProfile("ideatab a2107a", 3550),
		new DeviceProfile("kfjwi", 4400),
		new DeviceProfile("lenovo s660", 3000),
		new DeviceProfile("lenovo yt3-x90l", 10200),
		new DeviceProfile("lg-p880", 2150),
		new DeviceProfile("lg-e975", 2100),
		new DeviceProfile("mb860", 1930),
		new DeviceProfile("mb886", 1930),
		new DeviceProfile("me371mg", 4270),
		new DeviceProfile("mediapad", 3200),
		new DeviceProfile("mi 2s", 2000),
		new DeviceProfile("milestone", 1400),
		new DeviceProfile("mz601", 3240),
		new DeviceProfile("nexus 6p", 3450),
		new DeviceProfile("nexus 7", "razor", 3950),
		new DeviceProfile("nexus 7", "grouper", 4325),
		new DeviceProfile("nexus 10", 9000),
		new DeviceProfile("one touch 6012d", 1700),
		new DeviceProfile("p300(funbook)", 2800),
		new DeviceProfile("p4d sirius", 6000),
		new DeviceProfile("prime tf20", 3380),
		new DeviceProfile("r819", 2000),
		new DeviceProfile("samsung-sgh-i997", 1750),
		new DeviceProfile("sch-i535", 2100),
		new DeviceProfile("sch-i545", 2600),
		new DeviceProfile("sch-i605", 3100),
		new DeviceProfile("sch-i905", 6800),
		new DeviceProfile("sch-i959", 2600),
		new DeviceProfile("sch-r720", 1600),
		new DeviceProfile("sch-r970", 2600),
		new DeviceProfile("sgh-i317", 3100),
		new DeviceProfile("sgh-i337", 2600),
		new DeviceProfile("sgh-i717", 2500),
		new DeviceProfile("sgh-i727", 1850),
		new DeviceProfile("sgh-i747", 2100),
		new DeviceProfile("sgh-i777", 1650),
		new DeviceProfile("sgh-m919", 2600),
		new DeviceProfile("sgh-t889", 3100),
		new DeviceProfile("sh530u", 1980),
		new DeviceProfile("sh631w", 1600),
		new DeviceProfile("shv-210", 2100),
		new DeviceProfile("shv-e300", 2600),
		new DeviceProfile("smartqt10", 7600),
		new DeviceProfile("sm-t3", 4450),
		new DeviceProfile("sony tablet s", 5000),
		new DeviceProfile("sony tablet p", 3080),
		new DeviceProfile("sph-l900", 3100),
		new DeviceProfile("sph-l720", 2600),
		new DeviceProfile("seals ts3", 1780),
		new DeviceProfile("tf300t", 2500),
		new DeviceProfile("tf700", 3500),
		new DeviceProfile("transformer tf10", 3300),
		new DeviceProfile("v972 core4", 8000),
		new DeviceProfile("vivo 4.3", 1600),
		new DeviceProfile("xoom", 6500),
		new DeviceProfile("zp980+", 2000),
		new DeviceProfile("xt907", 2000),
		new DeviceProfile("xt925", 2530),
		new DeviceProfile("zte-blade", 1250)
	};
	
	/**
	 * Shared mutable static value starting at 0 and not tied to any profile; because every table
	 * capacity is positive, 0 never collides with a value copied from the table.
	 */
	public static int capacityMah = 0;
	
	/**
	 * Candidate sysfs attribute files across several driver directories (battery,
	 * max170xx_battery, bq27520, bq27500-0, bq27742-0). They mix charge_full, charge_full_design
	 * and energy_full style attributes. Under the kernel power_supply ABI, charge attributes are
	 * in microampere-hours and energy attributes in microwatt-hours, so the two energy entries at
	 * the end do not share units with the charge entries.
	 */
	public static String[] chargeFullPaths = {
	
				"/sys/class/power_supply/battery/full_bat",
				"/sys/class/power_supply/battery/charge_full",
				"/sys/class/power_supply/max170xx_battery/charge_full",
				"/sys/class/power_supply/battery/charge_full_design",
				"/sys/class/power_supply/bq27520/charge_full",
				"/sys/class/power_supply/bq27520/charge_full_design",
				"/sys/class/power_supply/bq27500-0/charge_full",
				"/sys/class/power_supply/bq27500-0/charge_full_design",
				"/sys/class/power_supply/bq27742-0/charge_full",
				"/sys/class/power_supply/bq27742-0/charge_full_design",
				"/sys/class/power_supply/max170xx_battery/charge_full_design",
				"/sys/class/power_supply/battery/energy_full",
				"/sys/class/power_supply/battery/energy_full_design"
	
	};	
}
