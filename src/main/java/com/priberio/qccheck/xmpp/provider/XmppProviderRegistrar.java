/*
 * Registers with Smack's process-wide ProviderManager the parsers for the app's custom IQ replies,
 * each keyed by child element name plus namespace. When Smack reads an IQ whose child matches a
 * registered pair, it passes the XML to that provider, which builds the app's IQ object.
 * Registrations must be in place before any of these replies arrive, or Smack will not use these
 * providers for them. Every entry except the product parser expects the element "query".
 */
package com.priberio.qccheck.xmpp.provider;

import com.priberio.qccheck.xmpp.manager.ScanLog.ScanLogQueryProvider;
import com.priberio.qccheck.xmpp.manager.appversion.AppVersionProvider;
import com.priberio.qccheck.xmpp.manager.brandVocation.BrandVocationProvider;
import com.priberio.qccheck.xmpp.manager.cancelfocus.CancelFocusProvider;
import com.priberio.qccheck.xmpp.manager.company.CompanyListProvider;
import com.priberio.qccheck.xmpp.manager.companychat.CompanyChatListProvider;
import com.priberio.qccheck.xmpp.manager.enterpriseType.EnterpriseTypeProvider;
import com.priberio.qccheck.xmpp.manager.friendCondition.FriendConditionProvider;
import com.priberio.qccheck.xmpp.manager.joincompany.JoinCompanyProvider;
import com.priberio.qccheck.xmpp.manager.muc.RoomListProvider;
import com.priberio.qccheck.xmpp.manager.nearshop.NearShopProvider;
import com.priberio.qccheck.xmpp.manager.password.ConfirmOldPasswordProvider;
import com.priberio.qccheck.xmpp.manager.product.Product;
import com.priberio.qccheck.xmpp.manager.product.ProductQueryProvider;
import com.priberio.qccheck.xmpp.manager.pushReturn.PushReturnProvider;
import com.priberio.qccheck.xmpp.manager.report.ReportProvider;
import com.priberio.qccheck.xmpp.manager.resetpassword.ResetPasswordProvider;
import com.priberio.qccheck.xmpp.manager.riskdegree.RiskDegreeProvider;
import com.priberio.qccheck.xmpp.manager.searchMuc.SearchMucProvider;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 注册自定义IQ的解析类，元素名和命名空间与各IQ类构造时使用的一致
 */
public class XmppProviderRegistrar
{
    /**
     * Calling it again puts the same pairs in again, and the new provider instances replace the
     * earlier ones.
     */
    public static void registerProviders()
    {
        // The product reply is matched on Product.tag rather than "query", so the element the
        // server sends must equal that constant.
        ProviderManager.addIQProvider(Product.tag, "com.ixletra.im.openfire.scan", new ProductQueryProvider());
        // Most entries share the element "query", and only the namespace tells them apart. Two
        // entries with the same element and namespace would leave only the later provider
        // registered.
        ProviderManager.addIQProvider("query", "com.risk.im.openfire.riskdegree", new RiskDegreeProvider());
        ProviderManager.addIQProvider("query", "com.app.im.openfire.appVersion", new AppVersionProvider());
        ProviderManager.addIQProvider("query", "com.brand.im.openfire.brandVocation", new BrandVocationProvider());
        ProviderManager.addIQProvider("query", "com.focus.im.openfire.cancelfocus", new CancelFocusProvider());
        ProviderManager.addIQProvider("query", "com.focus.im.openfire.focus", new CompanyListProvider());
        ProviderManager.addIQProvider("query", "com.firm.im.openfire.firmChitchat", new CompanyChatListProvider());
        ProviderManager.addIQProvider("query", "com.enterprise.im.openfire.enterpriseType", new EnterpriseTypeProvider());
        ProviderManager.addIQProvider("query", "com.friend.im.openfire.friendCondition", new FriendConditionProvider());
        ProviderManager.addIQProvider("query", "com.company.im.openfire.joincompany", new JoinCompanyProvider());
        ProviderManager.addIQProvider("query", "com.priberio.userromms", new RoomListProvider());
        ProviderManager.addIQProvider("query", "com.shop.im.openfire.nearshop", new NearShopProvider());
        ProviderManager.addIQProvider("query", "com.confirm.im.openfire.confirmOldpw", new ConfirmOldPasswordProvider());
        ProviderManager.addIQProvider("query", "com.push.im.openfire.pushReturn", new PushReturnProvider());
        // The namespace string has to match exactly what the corresponding IQ class sends,
        // character for character.
        ProviderManager.addIQProvider("query", "com.record.im.openfire.record", new ScanLogQueryProvider());
        ProviderManager.addIQProvider("query", "com.report.im.openfire.report", new ReportProvider());
        ProviderManager.addIQProvider("query", "com.resetoff.im.openfire.resetoffpassword", new ResetPasswordProvider());
        ProviderManager.addIQProvider("query", "com.priberio.seachmuc", new SearchMucProvider());
    }
}
