package elvonex.net.zenvotro.wincrm.frame.poi.map;

/**
 * Map 相关常量
 **/
public class MapConst {

    // 路线 : 步行
    public static final int ROUTE_WALK = 1;

    // 路线 : 公交
    public static final int ROUTE_BUS = 2;

    // 路线 : 驾车
    public static final int ROUTE_DRIVE = 3;
}
