/*
 * Holds shared string constants of two kinds: keys under which values are kept in the app's
 * preferences through NativeUtils, and relative service paths. In the shown activities a path is
 * appended to the stored APP_DOMAIN value and followed directly by query parameters such as uid=,
 * which is why each path ends in a question mark. All members are static final Strings, read as
 * ArtConstant.NAME without an instance.
 */
package com.syrovio.vls.utils;

public class ArtConstant {

    public final static String IP_ADDRESS = "ip_address";
    /**
     * Unlike its neighbours, this is not a key but literal URL text made of a colon, a port and a
     * trailing slash.
     */
    public final static String PORT_NUMBER = ":3795/";
    /**
     * Used as a preference key. The value stored under it is the prefix the activities place
     * before a service path, and the concatenation adds no separator, so that value must end where
     * the path can follow directly.
     */
    public final static String APP_DOMAIN = "app_domain";
    public final static String CUSTOMER_CARE_NUMBER1 = "customer_care_number1";
    public final static String CUSTOMER_CARE_NUMBER2 = "customer_care_number2";

    /**
     * These are user and account keys. UID, PWD and RID are read by the money-transfer activities
     * to build the uid, pwd and rid query parameters.
     */
    public static final String USER_TYPE = "user_type";
    public final static String USER_NAME = "user_name";
    public final static String USER_PASSWORD = "user_password";
    public final static String SMS_Number = "sms_number";
    public final static String IS_CHECKED = "id_checked";
    public final static String UID = "uid";
    public final static String PWD = "pwd";
    public final static String RID = "rid";
    public final static String TPASS = "tpass";

    /**
     * These keys hold the second set of credentials that MoneyTransferHome fills from the
     * credentials reply. It refetches while any of these three holds an empty value, and changing
     * a key string makes values saved under the old one unreachable.
     */
    public final static String FUND_TRANSFER_USERID = "mnyuid";
    public final static String FUND_TRANSFER_RID = "mnyrid";
    public final static String FUND_TRANSFER_PWD = "mnypwd";
    /**
     * Its value has no path form and no trailing question mark, so it follows the key pattern of
     * the entries above rather than the service paths below.
     */
    public final static String FUND_TRANSFER_URL = "money_transfer_url";

    /**
     * Service paths are relative to the APP_DOMAIN value. Each ends in ? so the caller appends
     * name=value pairs joined by &.
     */
    public final static String URL_BANK_LIST = "GPRSService.asmx/BankList?";
    public final static String URL_VALIDATE_LOGIN = "GPRSService.asmx/ValidateLoginCredentials?";
    public final static String URL_STOCK = "GPRSService.asmx/Stock?";
    public final static String URL_CHECK_CATEGORY = "GPRSService.asmx/CheckUserCategory?";
    public final static String URL_DAILY_REPORT = "GPRSService.asmx/DailyReport?";
    public final static String URL_PURCHASE_REPORT = "GPRSService.asmx/PurchaseReport?";
    public final static String URL_TRANSACTION_LIST = "GPRSService.asmx/TransactionList?";
    public final static String URL_TRANSACTION_STATUS = "GPRSService.asmx/TransactionStatus?";
    public final static String URL_TOOLBAR_VALUE = "GPRSService.asmx/DoFrameHeader?";
    public final static String URL_FETCH_SCROLLER_MESSAGE = "GPRSService.asmx/ROV?";
    public final static String URL_BOOK_COMPLIANTS = "GPRSService.asmx/BookComplaint?";
    public final static String URL_COMPLIANT_LIST = "GPRSService.asmx/ComplaintList?";
    public final static String URL_TOPUP = "GPRSService.asmx/Recharge?";
    public final static String URL_RECENT_PAYMENTS = "GPRSService.asmx/DoFetchRecentPayments?";
    public final static String URL_RECENT_TRANSACTIONS = "GPRSService.asmx/DoFetchRecentTransactions?";
    public final static String URL_RECENT_TRANSFERS = "GPRSService.asmx/DoFetchRecentTransfers?";
    public final static String URL_EB_LIST = "GPRSService.asmx/EBList?";
    public final static String URL_EB_STATUS = "GPRSService.asmx/EBStatus?";
    public final static String URL_EB_REQUEST = "GPRSService.asmx/EBRequest?";
    public final static String URL_DISTRIBUTOR_OUTSTANDING_LIST = "GPRSService.asmx/DisOutstandingList?";
    public final static String URL_DISTRIBUTOR_MAIN_BAL = "GPRSService.asmx/DisGetAccountMainBalance?";
    public final static String URL_DISTRIBUTOR_SPL_BAL = "GPRSService.asmx/DisGetAccountSpecialBalance?";
    public final static String URL_DISTRIBUTOR_PAYMENT_COLLECTION = "GPRSService.asmx/DisPaymentCollection?";
    public final static String URL_DISTRIBUTOR_TRANSACTION_LIST = "GPRSService.asmx/DisTransactionList?";
    public final static String URL_DISTRIBUTOR_FETCH_RETAILER_LIST = "GPRSService.asmx/NewRetailerList?";
    public final static String URL_DISTRIBUTOR_REGISTER_CUSTOMER = "GPRSService.asmx/RegisterCustomer?";
    public final static String URL_DISTRIBUTOR_TRANSFER = "GPRSService.asmx/StockTransfer?";
    public final static String URL_DISTRIBUTOR_SPL_TRANSFER = "GPRSService.asmx/DisSpecialTransfer?";
    public final static String URL_DISTRIBUTOR_PAYMENT_COLLECTION_REPORT = "GPRSService.asmx/DisCollectionReport?";
    public final static String URL_DISTRIBUTOR_FETCH_COMMISSION = "GPRSService.asmx/FetchPrimaryCommission?";
    public final static String URL_DISTRIBUTOR_FETCH_WEBID = "GPRSService.asmx/FetchWebReferenceID?";
    public final static String URL_DISTRIBUTOR_FETCH_TRANSFER_LIST = "GPRSService.asmx/TransferList?";
    public final static String URL_FETCH_CUSTOMER_CARE_NUMBER = "GPRSService.asmx/DoFecthCustomerCareNos?";
    public final static String URL_REMOTE_PAYMENT_REQUEST = "GPRSService.asmx/RemotePaymentRequest?";
    public final static String URL_FETCH_TRANSACTION_status = "GPRSService.asmx/FetchTransactionDetail?";
    public final static String URL_OWNSTOCKTRANSFER = "GPRSService.asmx/OWNStockTransfer?";
    public final static String URL_GET_FUND_TRANSFER_CRENDENRIALS = "GPRSService.asmx/ValidateRCPandaCredentials?";
    public final static String URL_MONEY_TRANSFER_ELGIBLE = "GPRSService.asmx/MONEYTRANSFERELIGIBLE?";
    public final static String URL_MONEY_TRANSFER_CHARGES = "GPRSService.asmx/MoneyTransferCharges?";

    /**
     * Money Transfer
     */

    public final static String URL_FUND_TRANSFER_CRENETIALS = "GPRSService.asmx/MoneyTransferCredentials?";
    public final static String URL_MONEY_TRANSFER = "GPRSService.asmx/TransferMoney?";
    /**
     * MoneyTransferListAcivity appends uid, pwd, rid and Nos to this path.
     */
    public final static String URL_MONEY_TRANSFER_LIST = "GPRSService.asmx/MoneyTransferList?";
    /**
     * These four paths name a different .asmx service than the GPRSService entries, so moving an
     * endpoint between services means changing only its string here.
     */
    public final static String URL_MONEY_VERIFY_BENEFICIARY = "MoneyTransfer.asmx/VerifyBeneficiary?";
    public final static String URL_MONEY_REGISTER_BENEFICIARY = "MoneyTransfer.asmx/AddBeneficiary?";
    public final static String URL_MONEY_REGISTER_CUSTOMER = "MoneyTransfer.asmx/RegisterCustomer?";
    public final static String URL_FUND_CUSTOMER_LIST = "MoneyTransfer.asmx/CustomerList?";
    public final static String URL_MONEY_INITATIVE_MONEY_TRANSFER = "GPRSService.asmx/InitiateMoneyTransfer?";
    public final static String URL_MONEY_VALIDATE_BALANCE = "GPRSService.asmx/ValidateMoneyTransferBalance?";
}
