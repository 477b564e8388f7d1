package sa.quasaro.app.tabs
