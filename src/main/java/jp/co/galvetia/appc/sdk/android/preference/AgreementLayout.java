/*
 * Picks a title and a body by the same index from two parallel arrays, so TITLE and BODY must keep
 * the same order and length. Every call builds new views, so each returned layout can go into only
 * one parent.
 */
package jp.co.galvetia.appc.sdk.android.preference;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The texts of the Privacy Policy, the opt-out settings and the Terms of Use, each in a vertical
 * LinearLayout that the caller may add its own buttons to.
 */
public class AgreementLayout {

	/**
	 * Values for location: 0 is the privacy policy, 1 the opt-out and 2 the terms of use.
	 */
	public static final int LOCATION_FLOAT_CONTENT_CONFIG0 = 0;
	public static final int LOCATION_FLOAT_CONTENT_CONFIG1 = 1;
	public static final int LOCATION_FLOAT_CONTENT_CONFIG2 = 2;

	private static final String[] TITLE = { "プライバシーポリシー", "オプトアウト", "利用規約" };

	private static final String[] BODY = {
			"本アプリに組み込まれた appC は、おすすめアプリの表示とその効果の計測のため、"
					+ "利用状況の送信に同意いただいた場合に限り、次の情報をサーバーへ送信します。\n"
					+ "・appC ID（端末ごとに発行する識別子）\n"
					+ "・本アプリのパッケージ名とバージョン\n"
					+ "・端末の機種名、OS と SDK のバージョン、言語設定、通信事業者コード（MCC/MNC）\n"
					+ "・紹介したアプリのパッケージ名と、そのインストールの有無\n"
					+ "氏名、電話番号、メールアドレスなど個人を特定する情報は送信しません。\n"
					+ "送信の停止と appC ID の消去は、オプトアウトからいつでも行えます。",
			"appC ID を新規に発行し直すか、appC ID を消去して利用状況の送信を停止するかを選び、"
					+ "「設定」を押してください。\n"
					+ "送信を停止すると、この端末の appC を組み込んだアプリすべてで appC ID が消去されます。",
			"appC は、本アプリの中でおすすめのアプリを紹介する機能です。\n"
					+ "紹介するアプリの内容、価格、評価は各アプリの提供元によるもので、"
					+ "その内容やダウンロード後の動作について本アプリは保証しません。\n"
					+ "利用状況の送信については、プライバシーポリシーをご覧ください。" };

	public static LinearLayout getAgreementLayout(Context context, Object option, int location) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// setPadding takes pixels and setTextSize scaled pixels, so the padding does not grow with
		// screen density while the text does.
		layout.setPadding(10, 10, 10, 10);

		TextView title = new TextView(context);
		// A location outside 0 to 2 throws ArrayIndexOutOfBoundsException here, before any layout
		// is returned.
		title.setText(TITLE[location]);
		title.setTextSize(18);
		title.setTextColor(Color.parseColor("#333333"));
		layout.addView(title);

		TextView body = new TextView(context);
		body.setText(BODY[location]);
		body.setTextSize(14);
		body.setTextColor(Color.parseColor("#333333"));
		layout.addView(body);
		return layout;
	}
}
