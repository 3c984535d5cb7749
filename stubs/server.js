// Stand-in servers for the app's hosts on this machine (not the real services). One https server on
// 127.0.0.2:443, reached through stubs/hosts, answers for every name the app calls:
// - dynamodb.*: handed to an in-memory dynalite server (never listened on its own), whose tables
//   are created here with the app's keys and filled from seed.json;
// - data.example, assets.example: GET /json/Countries.json (Countries.json);
// - smsapi.edumarcsms.com: POST /api/v1/sendsms, each message appended to target/stubs/sms.log;
// - media.example: placeholder.png for *.png paths, placeholder.mp4 for *.mp4 paths.
// Started by stubs/start.sh, which makes the certificate in target/stubs/ first.
'use strict'

const fs = require('fs')
const https = require('https')
const path = require('path')
const dynalite = require('dynalite')

const ADDRESS = '127.0.0.2'
const DYNAMODB_HOST = 'dynamodb.ap-south-1.amazonaws.com'
const OUT = path.join(__dirname, '..', 'target', 'stubs')
const SMS_LOG = path.join(OUT, 'sms.log')

// hash key (a string) of each table, as the app reads and writes them
const TABLES = {
  users: 'details', PhoneNumbers: 'details',
  content: 'id', Normal: 'id', banners: 'id',
  Latest: 'id', Trending: 'id', Most: 'id', Collection: 'id', Originals: 'id', Horror: 'id', Specials: 'id'
}

const cert = fs.readFileSync(path.join(OUT, 'server.crt'))
const countries = fs.readFileSync(path.join(__dirname, 'Countries.json'))
const media = {
  '.png': ['image/png', fs.readFileSync(path.join(__dirname, 'placeholder.png'))],
  '.mp4': ['video/mp4', fs.readFileSync(path.join(__dirname, 'placeholder.mp4'))]
}

let ready = false // requests are logged once the seed is in
const ddb = dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 })

function send (res, status, type, body) {
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(body) })
  res.end(body)
}

function sendSms (req, res) {
  const chunks = []
  req.on('data', c => chunks.push(c))
  req.on('end', () => {
    if (!req.headers.apikey) {
      return send(res, 401, 'application/json', JSON.stringify({ success: false, message: 'Missing apikey header' }))
    }
    let sms
    try {
      sms = JSON.parse(Buffer.concat(chunks).toString('utf8'))
    } catch (e) {
      return send(res, 400, 'application/json', JSON.stringify({ success: false, message: 'Body is not valid JSON' }))
    }
    if (!Array.isArray(sms.number) || sms.number.length === 0 || typeof sms.message !== 'string' || !sms.message) {
      return send(res, 400, 'application/json', JSON.stringify({ success: false, message: 'number[] and message are required' }))
    }
    const text = sms.message.replace(/\s*\r?\n\s*/g, ' ')
    fs.appendFileSync(SMS_LOG, sms.number.map(n => n + '\t' + text + '\n').join(''))
    send(res, 200, 'application/json', JSON.stringify({ success: true, message: 'Message sent', data: { count: sms.number.length } }))
  })
}

const server = https.createServer({ key: fs.readFileSync(path.join(OUT, 'server.key')), cert }, (req, res) => {
  const host = (req.headers.host || '').split(':')[0].toLowerCase()
  const pathname = new URL(req.url, 'https://' + (host || 'localhost')).pathname
  if (ready) res.on('finish', () => console.log(req.method, host + req.url, res.statusCode))
  if (host.startsWith('dynamodb.')) {
    ddb.emit('request', req, res)
  } else if ((host === 'data.example' || host === 'assets.example') && req.method === 'GET' && pathname === '/json/Countries.json') {
    send(res, 200, 'application/json', countries)
  } else if (host === 'smsapi.edumarcsms.com' && req.method === 'POST' && pathname === '/api/v1/sendsms') {
    sendSms(req, res)
  } else if (host === 'media.example' && req.method === 'GET' && media[path.extname(pathname)]) {
    const [type, body] = media[path.extname(pathname)]
    send(res, 200, type, body)
  } else {
    send(res, 404, 'text/plain', 'Not Found\n')
  }
})

// one DynamoDB call through the server itself, as a client would make it (dynalite takes any signature)
function dynamo (operation, body) {
  return new Promise((resolve, reject) => {
    const payload = JSON.stringify(body)
    const req = https.request({
      host: ADDRESS, port: 443, method: 'POST', path: '/', servername: DYNAMODB_HOST, ca: cert,
      headers: {
        Host: DYNAMODB_HOST,
        'Content-Type': 'application/x-amz-json-1.0',
        'Content-Length': Buffer.byteLength(payload),
        'X-Amz-Target': 'DynamoDB_20120810.' + operation,
        'X-Amz-Date': new Date().toISOString().replace(/[-:]|\.\d+/g, ''),
        Authorization: 'AWS4-HMAC-SHA256 Credential=stub/20240101/ap-south-1/dynamodb/aws4_request, ' +
          'SignedHeaders=host;x-amz-date;x-amz-target, Signature=0'
      }
    }, res => {
      const chunks = []
      res.on('data', c => chunks.push(c))
      res.on('end', () => {
        const answer = JSON.parse(Buffer.concat(chunks).toString('utf8') || '{}')
        if (res.statusCode === 200) resolve(answer)
        else reject(new Error(operation + ': ' + JSON.stringify(answer)))
      })
    })
    req.on('error', reject)
    req.end(payload)
  })
}

async function seed () {
  for (const [table, key] of Object.entries(TABLES)) {
    await dynamo('CreateTable', {
      TableName: table,
      AttributeDefinitions: [{ AttributeName: key, AttributeType: 'S' }],
      KeySchema: [{ AttributeName: key, KeyType: 'HASH' }],
      ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 }
    })
    while ((await dynamo('DescribeTable', { TableName: table })).Table.TableStatus !== 'ACTIVE') {
      await new Promise(resolve => setTimeout(resolve, 10))
    }
  }
  const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'))
  for (const [table, items] of Object.entries(data)) {
    for (const item of items) {
      const attributes = {}
      for (const [name, value] of Object.entries(item)) attributes[name] = { S: value }
      await dynamo('PutItem', { TableName: table, Item: attributes })
    }
  }
}

server.listen(443, ADDRESS, () => {
  seed().then(() => {
    ready = true
    console.log('ready')
  }, err => {
    console.error(err)
    process.exit(1)
  })
})
