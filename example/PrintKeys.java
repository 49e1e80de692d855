import com.briletro.sdk.util.CaUtils;

/**
 * 示例：打印证书公钥和密钥库私钥
 * 用法：PrintKeys 证书路径 密钥库路径 密码 别名
 */
public class PrintKeys {

    public static void main(String[] args) throws Exception {
        System.out.println(CaUtils.getX509Key(args[0]));
        System.out.println(CaUtils.getPKCS8Key(args[1], args[2], args[3]));
    }
}
