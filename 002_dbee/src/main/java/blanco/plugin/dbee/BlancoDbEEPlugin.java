package blanco.plugin.dbee;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * blancoDb Eclipse Edition プラグインのアクティベータ.
 */
public class BlancoDbEEPlugin extends AbstractUIPlugin {

	/**
	 * 共有インスタンス.
	 */
	private static BlancoDbEEPlugin _plugin;

	/**
	 * コンストラクタ.
	 */
	public BlancoDbEEPlugin() {
		_plugin = this;
	}

	/**
	 * 共有インスタンスを取得する.
	 * 
	 * @return このプラグインのインスタンス
	 */
	public static BlancoDbEEPlugin getDefault() {
		return _plugin;
	}
}
