package com.belrania.agent.othersdk;

/** Told whether the player left the game from the SDK's exit box. */
public interface ExitCallBack {
	void callback(boolean isOut);
}
