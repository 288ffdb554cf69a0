# 战斗失败：回到标题画面
totitle
